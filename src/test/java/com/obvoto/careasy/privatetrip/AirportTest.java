/*
 * Books airport pick-ups and drop-offs through the flight form: book() seeds one common address,
 * opens the form on the given tab, and chooses a car type and the common address on their own
 * screens. Those screens are built from the intents the form starts, and their results are handed
 * back with receiveResult. A date is then sent by broadcast and the form is submitted; the newest
 * stored order of that use type is returned for checking. The last test destroys the form while
 * its order is still being sent.
 */
package com.obvoto.careasy.privatetrip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.privateapplycar.CommonAddressActivity;
import com.obvoto.careasy.activity.privateapplycar.JiesongFlightActivity;
import com.obvoto.careasy.activity.privateapplycar.NewSelectCarTypeActivity;
import com.obvoto.careasy.fragment.privateapplycar.PrivateJiejiFragment;
import com.obvoto.careasy.fragment.privateapplycar.PrivateSongjiFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Airport pick-up and drop-off: the city's airport found by the form, the other end from the common addresses. */
public class AirportTest extends PrivateTestBase {

    /** On the given tab: a car type (row of the type list), the common address, a time; then submitted. */
    private static Map<String, String> book(Class<? extends Fragment> tab, int carRow, int commonButton, String usetype) {
        // One common address with its coordinates, each stored as a comma-terminated list, so the
        // address screen lists it at position 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("common_history.xml", Context.MODE_PRIVATE).edit()
                .putString("history", "合肥市人民政府,").putString("longitude", "117.2285,").putString("latitude", "31.8205,").commit();
        // The city extra is what the form uses to find the city's airport.
        JiesongFlightActivity screen = Robolectric.buildActivity(JiesongFlightActivity.class, new Intent().putExtra("city", "合肥市")).setup().get();
        // Lets the airport lookup finish before the form is used.
        idle();
        ShadowActivity host = Shadows.shadowOf(screen);
        View form = fragment(screen, tab).getView();

        form.findViewById(R.id.chooseCarType).performClick();
        // The car-type screen is built from the intent the form started, so its result answers
        // that request.
        NewSelectCarTypeActivity types = open(host, NewSelectCarTypeActivity.class);
        ListView list = (ListView) types.findViewById(R.id.list);
        // The server offers three car types.
        waitFor(() -> rows(list) == 3);
        ViewGroup row = (ViewGroup) row(list, carRow);
        // The row's last child is the control that selects that type.
        row.getChildAt(row.getChildCount() - 1).performClick();
        types.findViewById(R.id.submit).performClick();
        // Hands the type screen's result back to the form and consumes the started intent, so the
        // next open() sees the address screen.
        back(host, types);

        form.findViewById(commonButton).performClick();
        CommonAddressActivity common = open(host, CommonAddressActivity.class);
        ((ListView) common.findViewById(R.id.lv_select)).performItemClick(null, 0, 0);
        back(host, common);

        // The form takes the chosen time from this broadcast, as the date picker would send it.
        screen.sendBroadcast(new Intent("com.zkml.careasydriverapp.dateselectaction").putExtra("date", "2026-12-24 07:40"));
        idle();
        form.findViewById(R.id.submit).performClick();
        // The form finishes only once the server has accepted the order.
        waitFor(screen::isFinishing);
        List<Map<String, String>> orders = server.store.where("private_orders", "usetype", usetype);
        // The newest order of the use type is taken, because one test books two orders.
        return orders.get(orders.size() - 1);
    }

    private static <T extends Activity> T open(ShadowActivity host, Class<T> cls) {
        // Peeks without removing the intent, so back() can still take it and answer it.
        return Robolectric.buildActivity(cls, host.peekNextStartedActivityForResult().intent).setup().get();
    }

    private static void back(ShadowActivity host, Activity from) {
        // Takes the intent off the queue and delivers the result code and data the opened screen
        // set.
        host.receiveResult(host.getNextStartedActivityForResult().intent, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
        idle();
    }

    @Test
    public void theAirportFoundForThePickUpIsSentWithItsPosition() {
        Map<String, String> pickUp = book(PrivateJiejiFragment.class, 0, R.id.commonuplocation2, "接机");
        assertEquals("合肥新桥国际机场", pickUp.get("uplocation"));
        // The coordinates stored with the order are the airport's, not the common address's.
        assertEquals("116.9762", pickUp.get("uplongitude"));
        assertEquals("31.9893", pickUp.get("uplatitude"));
    }

    @Test
    public void aPickUpAndADropOffAtTheAirportAreBooked() {
        Map<String, String> pickUp = book(PrivateJiejiFragment.class, 0, R.id.commonuplocation2, "接机");
        assertEquals("合肥新桥国际机场", pickUp.get("uplocation"));
        assertEquals("合肥市人民政府", pickUp.get("downlocation"));
        assertEquals("皖A12345", pickUp.get("carnos"));

        // Row 1 picks the second car type, which is why a different car is dispatched than for the
        // pick-up at row 0.
        Map<String, String> dropOff = book(PrivateSongjiFragment.class, 1, R.id.commonuplocation1, "送机");
        assertEquals("合肥市人民政府", dropOff.get("uplocation"));
        assertEquals("合肥新桥国际机场", dropOff.get("downlocation"));
        assertEquals("2026-12-24 07:40", dropOff.get("startusetime"));
        assertEquals("皖A23456", dropOff.get("carnos"));
        // both forms remember the airport, once, for the next airport form
        assertEquals("合肥新桥国际机场,", RuntimeEnvironment.getApplication()
                .getSharedPreferences("fly_history.xml", Context.MODE_PRIVATE).getString("history", ""));
    }

    @Test
    public void leavingTheFormWhileItsOrderIsSentKeepsTheOrder() {
        RuntimeEnvironment.getApplication().getSharedPreferences("common_history.xml", Context.MODE_PRIVATE).edit()
                .putString("history", "合肥市人民政府,").putString("longitude", "117.2285,").putString("latitude", "31.8205,").commit();
        ActivityController<JiesongFlightActivity> controller = Robolectric.buildActivity(JiesongFlightActivity.class, new Intent().putExtra("city", "合肥市")).setup();
        JiesongFlightActivity screen = controller.get();
        idle();
        ShadowActivity host = Shadows.shadowOf(screen);
        View form = fragment(screen, PrivateSongjiFragment.class).getView();

        form.findViewById(R.id.chooseCarType).performClick();
        NewSelectCarTypeActivity types = open(host, NewSelectCarTypeActivity.class);
        ListView list = (ListView) types.findViewById(R.id.list);
        waitFor(() -> rows(list) == 3);
        ViewGroup row = (ViewGroup) row(list, 1);
        row.getChildAt(row.getChildCount() - 1).performClick();
        types.findViewById(R.id.submit).performClick();
        back(host, types);

        form.findViewById(R.id.commonuplocation1).performClick();
        CommonAddressActivity common = open(host, CommonAddressActivity.class);
        ((ListView) common.findViewById(R.id.lv_select)).performItemClick(null, 0, 0);
        back(host, common);

        screen.sendBroadcast(new Intent("com.zkml.careasydriverapp.dateselectaction").putExtra("date", "2026-12-24 07:40"));
        idle();
        form.findViewById(R.id.submit).performClick();
        // the user leaves before the reply comes back; the reply then reaches a form without its screen
        controller.pause().stop().destroy();
        // The airport being written to the history shows that the reply was still handled after
        // the screen was destroyed.
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("fly_history.xml", Context.MODE_PRIVATE)
                .getString("history", "").equals("合肥新桥国际机场,"));
        // The order was stored despite the destroyed screen.
        assertEquals("合肥新桥国际机场", server.store.where("private_orders", "usetype", "送机").get(0).get("downlocation"));
    }
}
