/*
 * Walks the unit driver flow. From the own driver list of organ 2, the add button opens the full
 * driver list, where one driver is ticked and kept. After the test returns, that kept driver is
 * ticked and confirmed. The test then reads the caller-facing result to check that the driver
 * comes back as a DriverModel together with its id.
 */
package com.obvoto.careasy.apply;

import android.content.Intent;
import android.widget.ListView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MySelectDriverCompanyActivity;
import com.obvoto.careasy.activity.SelectDriverCompanyActivity;
import com.obvoto.careasy.model.DriverModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class CompanyDriverPickTest extends ApplyTestBase {

    @Test
    public void unitDriversAreTakenInSavedAndBroughtBack() {
        signIn("zhangsan", "123456");
        // The organid and userid extras scope the screens to one unit and one user; the full list
        // for this unit is expected to hold two drivers.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MySelectDriverCompanyActivity.class)
                .putExtra("organid", "2").putExtra("userid", "101");
        ActivityController<MySelectDriverCompanyActivity> mine = Robolectric.buildActivity(MySelectDriverCompanyActivity.class, open).setup();
        mine.get().findViewById(R.id.btn_add).performClick();

        // the unit's drivers come from the server; tick the first and keep it
        SelectDriverCompanyActivity all = started(mine.get(), SelectDriverCompanyActivity.class).get();
        ListView list = (ListView) all.findViewById(R.id.driverlistView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Each row is built through the adapter's getView and its checkbox clicked directly.
        list.getAdapter().getView(0, null, list).findViewById(R.id.selectdriver).performClick();
        idle();
        // The add button's label counts the ticked drivers, so 确定(1) confirms that the tick
        // registered.
        assertEquals("确定(1)", ((android.widget.Button) all.findViewById(R.id.btn_add)).getText().toString());
        all.findViewById(R.id.btn_add).performClick();

        // back in the own list the kept driver shows; ticking and confirming hands it to the form
        mine.pause().resume();
        ListView kept = (ListView) mine.get().findViewById(R.id.driverlistView);
        assertEquals(1, kept.getAdapter().getCount());
        kept.getAdapter().getView(0, null, kept).findViewById(R.id.selectdriver).performClick();
        mine.get().findViewById(R.id.dialogSubmit).performClick();
        Intent back = Shadows.shadowOf(mine.get()).getResultIntent();
        List<DriverModel> drivers = back.getParcelableArrayListExtra("listDrivers");
        // Result code 1 with the listDrivers and selectIds extras is what the calling form
        // receives.
        assertEquals(1, Shadows.shadowOf(mine.get()).getResultCode());
        assertEquals("赵六", drivers.get(0).getDriverName());
        assertEquals("104", back.getStringArrayListExtra("selectIds").get(0));
    }
}
