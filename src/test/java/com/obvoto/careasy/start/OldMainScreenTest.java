/*
 * Checks MainFragmentActivity, the older main screen, and the older screens that read the
 * signed-in user. oldMainScreen signs in, copies the user's fields from the application's login
 * map into the intent and waits for the screen's own sign-in to end. The tests check the tabs
 * built for each role and the unread-message badge, which a broadcast refreshes. They check that
 * screens opened without extras still find the user, and that UserInfor survives a parcel round
 * trip.
 */
package com.obvoto.careasy.start;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.FenTimeZulinActivity;
import com.obvoto.careasy.activity.MainFragmentActivity;
import com.obvoto.careasy.activity.MessageListActivity;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.fragment.MainDiaoDuFragment;
import com.obvoto.careasy.fragment.MainGongBusFragment;
import com.obvoto.careasy.model.UserInfor;
import com.obvoto.careasy.server.MessageHandler;
import com.obvoto.careasy.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older main screen (MainFragmentActivity): tabs by role, drawer badge of unread messages. */
public class OldMainScreenTest extends StartTestBase {

    /**
     * Signs in and opens the older main screen as its sign-in screen did: the user's fields as extras (with
     * the phone and password the sign-in saved, it signs in again by itself). Returns once that sign-in ended.
     */
    public static MainFragmentActivity oldMainScreen(String username) {
        // The sign-in leaves the user's fields in the application's login map, which the lines
        // below read.
        signIn(username, "123456");
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> user = CarEasyApplication.getApp().getLoginPOJOMap();
        Intent intent = new Intent(app, MainFragmentActivity.class).putExtra("userName", username)
                .putExtra("userid", user.get("id"));
        // Each listed key is copied as it stands, so a key missing from the map becomes a null
        // extra.
        for (String key : new String[]{"phone", "ismajor", "realname", "organid", "isdiaodu", "isdriver", "areaid", "orgnano"}) {
            intent.putExtra(key, user.get(key));
        }
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        waitFor(() -> main.findViewById(R.id.progressbarleft).getVisibility() == View.GONE);
        return main;
    }

    private static String text(MainFragmentActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Robolectric keeps the tabs in the TabHost's shadow, by tag (the title). */
    private static void assertTabs(TabHost tabs, String... titles) {
        for (String title : titles) {
            // The title is the assertion message, so a failure names the missing tab.
            assertNotNull(title, Shadows.shadowOf(tabs).getSpecByTag(title));
        }
    }

    @Test
    public void tabsFollowTheRoleAndTheBadgeCountsUnreadMessages() {
        // Two messages for user 101, the account signed in next, so the badge must reach "2".
        MessageHandler.add(server.store, "101", "通知", "明天上午九点开会");
        MessageHandler.add(server.store, "101", "通知", "请及时交车");
        MainFragmentActivity applicant = oldMainScreen("zhangsan");
        TabHost tabs = (TabHost) applicant.findViewById(android.R.id.tabhost);
        assertTabs(tabs, "公车服务", "公交班车", "我的车辆");
        // The applicant has no dispatch tab, and the first tab is the one shown, with its title
        // and fragment.
        assertNull(Shadows.shadowOf(tabs).getSpecByTag("调度派车"));
        assertEquals("公车服务", text(applicant, R.id.titlsname));
        assertTrue(applicant.getSupportFragmentManager().findFragmentByTag("公车服务") instanceof MainGongBusFragment);
        assertEquals("张三", text(applicant, R.id.name));
        // The count comes from the server after the screen opens, so the test waits for it.
        waitFor(() -> "2".equals(text(applicant, R.id.showmsg)));
        assertEquals(View.VISIBLE, applicant.findViewById(R.id.showmsg).getVisibility());
        assertEquals("2", text(applicant, R.id.titleshowmsg));

        // A new message: the notice makes the screen ask the server again.
        MessageHandler.add(server.store, "101", "通知", "车辆已派出");
        // The broadcast makes the screen fetch the count again, so the third message lifts it to
        // "3".
        applicant.sendBroadcast(new Intent("com.obvoto.careasy.MESSAGE_RECEIVED_ACTION"));
        waitFor(() -> "3".equals(text(applicant, R.id.showmsg)));

        MainFragmentActivity dispatcher = oldMainScreen("wangwu");
        TabHost dispatcherTabs = (TabHost) dispatcher.findViewById(android.R.id.tabhost);
        assertTabs(dispatcherTabs, "公车服务", "公交班车", "我的车辆", "调度派车");
        // Index 3 is the fourth tab, which only the dispatcher has.
        dispatcherTabs.setCurrentTab(3);
        assertEquals("调度派车", text(dispatcher, R.id.titlsname));
        // Lets pending looper work run so the tab's fragment is attached before it is looked up by
        // tag.
        idle();
        assertTrue(dispatcher.getSupportFragmentManager().findFragmentByTag("调度派车") instanceof MainDiaoDuFragment);
        // For the dispatcher the drawer badge stays hidden.
        assertEquals(View.GONE, dispatcher.findViewById(R.id.showmsg).getVisibility());
    }

    /** One sign-in at the login screen reaches the older screens: rempsw.xml and AppConstants.userId. */
    @Test
    public void olderScreensSeeTheUserSignedInAtTheLoginScreen() {
        MessageHandler.add(server.store, "101", "通知", "明天上午九点开会");
        // Cleared first so the value the older screens read must come from this sign-in.
        AppConstants.userId = null;
        signIn("zhangsan", "123456");
        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // The message list stays open only if it sees a signed-in user.
        assertFalse(messages.isFinishing());
        XListView list = (XListView) messages.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // header, row, footer

        // Opened as MessageListActivity opens it, without extras.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Without extras, the name shown must come from the sign-in.
        waitFor(() -> "张三".equals(text(main, R.id.name)));
        View gongBus = main.getSupportFragmentManager().findFragmentByTag("公车服务").getView();
        assertEquals("张三", ((TextView) gongBus.findViewById(R.id.username)).getText().toString());
        gongBus.findViewById(R.id.carrecordrelayout).performClick();
        // The record screen gets user id "101" as an extra even though no id was passed in.
        assertEquals("101", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("userid"));

        FenTimeZulinActivity rent = Robolectric.buildActivity(FenTimeZulinActivity.class).setup().get();
        rent.findViewById(R.id.zucar).performClick();
        // The rental screen, also opened without extras, passes the same id on.
        assertEquals("101", Shadows.shadowOf(rent).getNextStartedActivity().getStringExtra("userid"));
    }

    /** The signed-in user as the older main screen keeps it (UserInfor), passed with others in one parcel. */
    @Test
    public void usersPassedTogetherKeepEachTheirRole() throws ReflectiveOperationException {
        // userRole is private, so it is read and written by reflection.
        Field role = UserInfor.class.getDeclaredField("userRole");
        role.setAccessible(true);
        UserInfor leader = new UserInfor();
        role.set(leader, "leader");
        UserInfor driver = new UserInfor();
        role.set(driver, "driver");
        Parcel parcel = Parcel.obtain();
        // Both users go into one parcel as a typed array, in order.
        parcel.writeTypedArray(new UserInfor[]{leader, driver}, 0);
        // The parcel must be rewound to the start before reading; otherwise reading would begin
        // after the written data.
        parcel.setDataPosition(0);
        // Reading back through CREATOR must keep the order and each user's role.
        Object[] read = parcel.createTypedArray(UserInfor.CREATOR);
        assertEquals("leader", role.get(read[0]));
        assertEquals("driver", role.get(read[1]));
    }
}
