/*
 * Checks which parts of the main screen each role sees and which screen each entry opens. Tests
 * sign in as different accounts, click tabs, items or grid positions, and read back the intent
 * that the click started. assertOpens consumes one started intent per call, so each click and its
 * check go together in order. dispatchGrid switches to the dispatch tab and waits until its grid
 * has an adapter before any position is clicked.
 */
package com.obvoto.careasy.start;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.AmusementRideActivity;
import com.obvoto.careasy.activity.CarUseCheckActivity;
import com.obvoto.careasy.activity.DiaoDuCarActivity;
import com.obvoto.careasy.activity.EmergencyPaiCarActivity;
import com.obvoto.careasy.activity.JiaoCarVerifyActivity;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.NearByBusByMapActivity;
import com.obvoto.careasy.activity.PublicCarCarStatusActivity;
import com.obvoto.careasy.activity.PublicCarDriverStatusActivity;
import com.obvoto.careasy.activity.ServicePointActivity;
import com.obvoto.careasy.activity.diaobo.DiaoboManagerActivity;
import com.obvoto.careasy.activity.orderstatus.OrderStatusActivity;
import com.obvoto.careasy.activity.schedulebus.MyScheduledBusActivity;
import com.obvoto.careasy.activity.MyTaskActivity;
import com.obvoto.careasy.activity.TroubleUploadActivity;
import com.obvoto.careasy.activity.myfee.MyFeeMainActivity;
import com.obvoto.careasy.activity.myorder.CarUseRecordActivity;
import com.obvoto.careasy.activity.ordecheck.UserCarVerifyActivity;
import com.obvoto.careasy.activity.weizhang.WeizhangSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class MainScreenTest extends StartTestBase {

    /**
     * Runs pending looper work first, then takes one started intent and compares its class name; a
     * click that started nothing leaves a null intent and the test fails.
     */
    private static void assertOpens(MainTabActivity main, Class<?> screen) {
        idle();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static int visibility(MainTabActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void tabsFollowTheRole() {
        MainTabActivity applicant = mainScreen("zhangsan");
        // The applicant sees gongcheshow, but the dispatch area and carcoshenhe stay hidden.
        assertEquals(View.VISIBLE, visibility(applicant, R.id.gongcheshow));
        assertEquals(View.GONE, visibility(applicant, R.id.showdiaodu));
        assertEquals(View.GONE, applicant.findViewById(R.id.carcoshenhe).getVisibility());

        MainTabActivity leader = mainScreen("lisi");
        // The leader sees both the dispatch area and the carcoshenhe item; the dispatcher sees the
        // dispatch area.
        assertEquals(View.VISIBLE, visibility(leader, R.id.showdiaodu));
        assertEquals(View.VISIBLE, leader.findViewById(R.id.carcoshenhe).getVisibility());

        MainTabActivity dispatcher = mainScreen("wangwu");
        assertEquals(View.VISIBLE, visibility(dispatcher, R.id.showdiaodu));
    }

    @Test
    public void carServiceItemsOpenTheirScreens() {
        MainTabActivity main = mainScreen("lisi");
        main.findViewById(R.id.carrecordrelayout).performClick();
        assertOpens(main, CarUseRecordActivity.class);
        main.findViewById(R.id.carcostrelayout).performClick();
        assertOpens(main, MyFeeMainActivity.class);
        main.findViewById(R.id.carcoshenhe).performClick();
        assertOpens(main, UserCarVerifyActivity.class);
    }

    @Test
    public void myCarGridOpensItsScreensAndDriverSeesTasks() {
        // One task waiting to start for driver id 104, the account signed in below, so its badge
        // must read "1".
        Map<String, String> task = new HashMap<String, String>();
        task.put("driverid", "104");
        task.put("runstatus", "waitstart");
        server.store.insert("paiches", task);
        MainTabActivity main = mainScreen("zhaoliu");
        main.findViewById(R.id.rb_mycarservice).performClick();
        // The badge is set only after the tasks load, so the test waits for it to exist and become
        // visible.
        waitFor(() -> main.findViewById(R.id.tasknum) != null && main.findViewById(R.id.tasknum).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) main.findViewById(R.id.tasknum)).getText().toString());
        GridView grid = (GridView) main.findViewById(R.id.GridView1);
        // Grid position 0 opens the violation search and position 2 opens the trouble report.
        grid.performItemClick(null, 0, 0);
        assertOpens(main, WeizhangSearchActivity.class);
        grid.performItemClick(null, 2, 2);
        assertOpens(main, TroubleUploadActivity.class);
        main.findViewById(R.id.driverbtn).performClick();
        assertOpens(main, MyTaskActivity.class);
    }

    /**
     * GridView1 can be absent or have no adapter right after the tab click, so it is fetched only
     * once both checks pass.
     */
    private static GridView dispatchGrid(MainTabActivity main) {
        main.findViewById(R.id.rb_diaodu).performClick();
        waitFor(() -> main.findViewById(R.id.GridView1) != null
                && ((GridView) main.findViewById(R.id.GridView1)).getAdapter() != null);
        return (GridView) main.findViewById(R.id.GridView1);
    }

    @Test
    public void dispatchAndBusItemsOpenTheirScreens() {
        MainTabActivity dispatcher = mainScreen("wangwu");
        GridView grid = dispatchGrid(dispatcher);
        // The dispatcher's grid positions 0 to 5 map to these screens in order.
        Class<?>[] screens = {DiaoDuCarActivity.class, JiaoCarVerifyActivity.class, PublicCarDriverStatusActivity.class,
                PublicCarCarStatusActivity.class, OrderStatusActivity.class, EmergencyPaiCarActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            assertOpens(dispatcher, screens[i]);
        }

        MainTabActivity leader = mainScreen("lisi");
        grid = dispatchGrid(leader);
        screens = new Class<?>[]{ServicePointActivity.class, DiaoboManagerActivity.class, CarUseCheckActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The leader's grid is checked from position 5, so positions 5, 6 and 7 open these
            // three screens.
            grid.performItemClick(null, 5 + i, 5 + i);
            assertOpens(leader, screens[i]);
        }

        leader.findViewById(R.id.rb_gongjiaotongservice).performClick();
        // Lets the bus tab's content attach before its items are clicked.
        idle();
        leader.findViewById(R.id.carlocation).performClick();
        assertOpens(leader, MyScheduledBusActivity.class);
        leader.findViewById(R.id.neabybus).performClick();
        assertOpens(leader, NearByBusByMapActivity.class);
        leader.findViewById(R.id.yululayout).performClick();
        assertOpens(leader, AmusementRideActivity.class);
    }

    @Test
    public void myTripsOpenOnceSignedInFromTheLoginScreen() {
        // Built directly without a sign-in, so the trips entry starts LoginActivity.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.rb_gongjiaotongservice).performClick();
        idle();
        main.findViewById(R.id.carlocation).performClick();
        assertOpens(main, LoginActivity.class);
        signIn("lisi", "123456");
        // Takes started intents until none are left, so the check below sees only the one from the
        // next click.
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.carlocation).performClick();
        assertOpens(main, MyScheduledBusActivity.class);
    }
}
