/*
 * Walks the hand-over check through Robolectric. Each test seeds an order in the waitjiaoche state
 * and a finished paiches row for car 201 on the shared test server, then signs in. It then clicks
 * through JiaoCarVerifyActivity, its waiting-list fragment, JiaocheVerActivity and
 * JiaocheLiChengActivity. Each screen is reached from the one before it through next, so the
 * clicks must come in this order for the following activity to exist. Outcomes are read back from
 * server.store and the order status, not only from the screens. The second test repeats the walk
 * and then refreshes the emptied list.
 */
package com.obvoto.careasy.dispatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.JiaoCarVerifyActivity;
import com.obvoto.careasy.activity.JiaocheLiChengActivity;
import com.obvoto.careasy.activity.JiaocheVerActivity;
import com.obvoto.careasy.fragment.JiaocarWaitVerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class HandOverCheckTest extends DispatchTestBase {

    @Test
    public void returnedCarIsCheckedAndTheOrderSucceeds() {
        // The order starts out waiting for hand-over, and its id ties the paiches row below to it.
        Map<String, String> a = apply("waitjiaoche");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        p.put("drivername", "赵六");
        // The seeded start reading and trip mileage feed the return reading checked on the mileage
        // screen.
        p.put("startwatch", "1200");
        p.put("runstatus", "end");
        p.put("totalmile", "35");
        server.store.insert("paiches", p);
        // Sign-in comes before the activity is built, so the screen's first requests already go
        // out under this account.
        signIn("wangwu", "123456");
        JiaoCarVerifyActivity screen = Robolectric.buildActivity(JiaoCarVerifyActivity.class,
                new Intent().putExtra("titlename", "交车审核")).setup().get();
        // Both the fragment and its view are awaited before findViewById, since getView returns
        // null until the fragment's view has been created.
        waitFor(() -> fragment(screen, JiaocarWaitVerFragment.class) != null && fragment(screen, JiaocarWaitVerFragment.class).getView() != null);
        ListView waiting = (ListView) fragment(screen, JiaocarWaitVerFragment.class).getView().findViewById(R.id.lv_common);
        // One row is expected, for the single seeded paiches record.
        waitFor(() -> rows(waiting) == 1);
        row(waiting, 0).findViewById(R.id.confirm).performClick();

        // The confirm click on the waiting row starts JiaocheVerActivity, which next takes from
        // the list screen.
        JiaocheVerActivity cars = next(screen, JiaocheVerActivity.class);
        ListView carList = (ListView) cars.findViewById(R.id.driverlistView);
        waitFor(() -> rows(carList) == 1);
        // The car row shows the plate of the seeded paiches record.
        assertEquals("皖A12345", ((TextView) row(carList, 0).findViewById(R.id.carnos)).getText().toString());
        row(carList, 0).findViewById(R.id.btn).performClick();

        JiaocheLiChengActivity mileage = next(cars, JiaocheLiChengActivity.class);
        // The expected 1235 is startwatch 1200 plus totalmile 35 from the seeded record.
        assertEquals("1235", ((TextView) mileage.findViewById(R.id.et_huichang)).getText().toString());
        mileage.findViewById(R.id.jiaoche).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button sends the hand-over. Both the order turning success and car
        // 201 going back to free are changes on the server side.
        waitFor(() -> "success".equals(status(a)));
        assertEquals("free", server.store.find("cars", "id", "201").get("status"));
    }

    @Test
    public void aRefreshAfterTheLastCheckLeavesTheListViewNoStaleRow() {
        // Same seeding and walk as the test above; only the ending differs.
        Map<String, String> a = apply("waitjiaoche");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        p.put("drivername", "赵六");
        p.put("startwatch", "1200");
        p.put("runstatus", "end");
        p.put("totalmile", "35");
        server.store.insert("paiches", p);
        signIn("wangwu", "123456");
        JiaoCarVerifyActivity screen = Robolectric.buildActivity(JiaoCarVerifyActivity.class,
                new Intent().putExtra("titlename", "交车审核")).setup().get();
        waitFor(() -> fragment(screen, JiaocarWaitVerFragment.class) != null && fragment(screen, JiaocarWaitVerFragment.class).getView() != null);
        // The fragment is kept in a variable so onRefresh can be called on it directly after the
        // check.
        JiaocarWaitVerFragment tab = fragment(screen, JiaocarWaitVerFragment.class);
        ListView waiting = (ListView) tab.getView().findViewById(R.id.lv_common);
        waitFor(() -> rows(waiting) == 1);
        row(waiting, 0).findViewById(R.id.confirm).performClick();
        JiaocheVerActivity cars = next(screen, JiaocheVerActivity.class);
        ListView carList = (ListView) cars.findViewById(R.id.driverlistView);
        waitFor(() -> rows(carList) == 1);
        row(carList, 0).findViewById(R.id.btn).performClick();
        JiaocheLiChengActivity mileage = next(cars, JiaocheLiChengActivity.class);
        mileage.findViewById(R.id.jiaoche).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "success".equals(status(a)));

        // onRefresh reloads the waiting list, which is now empty because its only order has
        // succeeded.
        tab.onRefresh();
        // The empty view turning visible marks the refresh as finished before the counts are
        // compared.
        waitFor(() -> tab.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // the list view was told of the emptied list: it counts what its adapter holds
        assertEquals(waiting.getAdapter().getCount(), waiting.getCount());
    }
}
