/*
 * Checks the driver's points. A finished task is created through the order helpers and then rated
 * by the applicant. The driver's account then opens the points screen, either from the main tab
 * (MyJifenActivity) or directly (DriverJiFenActivity). Both screens show the same total of 20 for
 * one rated task and lead to the rules screen. The last test stacks six tasks to exercise paging.
 */
package com.obvoto.careasy.fees;

import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.DriverJiFenActivity;
import com.obvoto.careasy.activity.JifenRoleActivity;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.MyJifenActivity;
import com.obvoto.careasy.orders.OrdersTestBase;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class PointsTest extends OrdersTestBase {

    /** 赵六 drives an order of 张三 to its end, and 张三 rates it five stars. */
    private static void finishedTaskOfZhaoliu() {
        Map<String, String> a = apply("101", "success", "市政府");
        // The rating is posted by user 101 with score 5 against the order id just created, so it
        // must come after the order is finished.
        post("/mobilePJ/doYCPJ", "userid", "101", "id", a.get("id"), "jifen", "5", "content", "准时");
    }

    @Test
    public void driverGetsPointsForAFinishedTaskAndItsEvaluation() {
        finishedTaskOfZhaoliu();
        MainTabActivity main = next(signIn("zhaoliu", "123456"), MainTabActivity.class);
        main.findViewById(R.id.myjifen).performClick();
        MyJifenActivity screen = next(main, MyJifenActivity.class);
        waitFor(() -> "20".equals(((TextView) screen.findViewById(R.id.jifen_total)).getText().toString()));
        ListView list = (ListView) screen.findViewById(R.id.elv_jifen);
        // The list shows 3 entries for one task while the store holds 2 point log rows for user
        // 104. The list count and the log count are therefore checked separately.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, server.store.where("jifenlog", "userid", "104").size());

        screen.findViewById(R.id.linear_jifenguize).performClick();
        next(screen, JifenRoleActivity.class);
    }

    @Test
    public void driverPointsScreenShowsTheSameTotalAndOpensTheRules() {
        finishedTaskOfZhaoliu();
        signIn("zhaoliu", "123456");
        DriverJiFenActivity screen = org.robolectric.Robolectric.buildActivity(DriverJiFenActivity.class).setup().get();
        waitFor(() -> "20".equals(((TextView) screen.findViewById(R.id.jifen)).getText().toString()));
        screen.findViewById(R.id.jifenguize).performClick();
        next(screen, JifenRoleActivity.class);
    }

    @Test
    public void loadingMorePointsSelectsTheFirstNewRow() {
        // Six rated tasks give 11 entries on the first load, and onLoad appends 2 more for 13.
        for (int i = 0; i < 6; i++) {
            finishedTaskOfZhaoliu();
        }
        signIn("zhaoliu", "123456");
        MyJifenActivity screen = org.robolectric.Robolectric.buildActivity(MyJifenActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.elv_jifen);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        screen.onLoad();
        waitFor(() -> list.getAdapter().getCount() == 13);
        // idle lets pending main-thread work finish before the selection is read.
        idle();
        // Position 11 equals the count before loading, which is the first appended row.
        assertEquals(11, list.getSelectedItemPosition());
    }
}
