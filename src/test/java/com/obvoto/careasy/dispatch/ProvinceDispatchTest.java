/*
 * Covers two province dispatch screens, each opened with a TaskBean that carries the order id and
 * sn. The first test takes an order from another unit in house. It confirms a dialog and expects
 * the original order to become transfer and a copy to appear at unit 2 waiting for a car. It then
 * follows the flow to StartDiaoDuPaicarNewActivity. The second test feeds a driver-pick result
 * back into ProvinceOutterApplyCarActivity and counts the grid cells.
 */
package com.obvoto.careasy.dispatch;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.StartDiaoDuPaicarNewActivity;
import com.obvoto.careasy.activity.diaodu.provincediaodu.ProvinceDiaoduActivity;
import com.obvoto.careasy.activity.diaodu.provincediaodu.ProvinceOutterApplyCarActivity;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.model.DriverModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ProvinceDispatchTest extends DispatchTestBase {

    @Test
    public void requestTakenInHouseWaitsForACarAtTheDispatchersUnit() {
        Map<String, String> a = apply("waitpaiche");
        // The order is given unit 3, which differs from the unit 2 passed below as the
        // dispatcher's organid.
        a.put("organid", "3");
        signIn("wangwu", "123456");
        TaskBean task = new TaskBean(a.get("id"), "");
        task.setSn(a.get("sn"));
        Intent intent = new Intent().putExtra("carInfor", task).putExtra("role_type", "2")
                .putExtra("organid", "2").putExtra("userid", "103");
        ProvinceDiaoduActivity screen = Robolectric.buildActivity(ProvinceDiaoduActivity.class, intent).setup().get();
        // The sn is checked right after setup, so this screen shows it from the TaskBean without
        // any wait.
        assertEquals(a.get("sn"), ((TextView) screen.findViewById(R.id.sno)).getText().toString());

        screen.findViewById(R.id.toinnseruser).performClick();
        // Nothing is sent until the dialog's dialog_ok button is clicked.
        clickInDialog(screen.getString(R.string.dialog_ok));
        waitFor(() -> "transfer".equals(status(a)));
        // The copy is found by transferfrom, which holds the original order's id.
        Map<String, String> mine = server.store.find("applies", "transferfrom", a.get("id"));
        assertEquals("2", mine.get("organid"));
        assertEquals("waitpaiche", mine.get("status"));
        waitFor(screen::isFinishing);
        // The screen finishes and opens the car form for the copy, which shows the same sn.
        StartDiaoDuPaicarNewActivity paiche = next(screen, StartDiaoDuPaicarNewActivity.class);
        assertEquals(a.get("sn"), ((TextView) paiche.findViewById(R.id.sno)).getText().toString());
    }

    @Test
    public void theOutsideApplicationShowsTheDriversPicked() {
        Map<String, String> a = apply("waitpaiche");
        TaskBean task = new TaskBean(a.get("id"), "");
        task.setSn(a.get("sn"));
        ProvinceOutterApplyCarActivity screen = Robolectric.buildActivity(ProvinceOutterApplyCarActivity.class,
                new Intent().putExtra("carInfor", task)).setup().get();
        screen.findViewById(R.id.selectdriver).performClick();
        // The driver picker is started for a result. Its intent is taken and answered with result
        // code 1 and a list of one driver.
        Intent pick = Shadows.shadowOf(screen).peekNextStartedActivityForResult().intent;
        ArrayList<DriverModel> chosen = new ArrayList<DriverModel>(Collections.singletonList(new DriverModel("104", "赵六")));
        Shadows.shadowOf(screen).receiveResult(pick, 1, new Intent().putParcelableArrayListExtra("listDrivers", chosen));
        // One driver in the result gives one grid cell.
        assertEquals(1, ((GridView) screen.findViewById(R.id.drivergridView)).getAdapter().getCount());
    }
}
