/*
 * Robolectric tests of the refuelling apply form. Each test signs in, opens the main refuelling
 * screen on its apply tab, and drives the form's pickers, dialogs and buttons as a user would.
 * Results are checked in what the screen shows, in the latest toast, and in the manageoils table
 * of the test server's store, which starts with four rows here. fillChoices must run before the
 * mileage is typed, because it fills every picker in the order the form needs, with the company
 * chosen before its stations.
 */
package com.obvoto.careasy.refuel;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.refueling.main.activity.GovRefuelingMainActivity;
import com.obvoto.careasy.refueling.main.fragment.ApplyMainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RefuelingApplyTest extends RefuelTestBase {

    /**
     * showType 1 together with canCheck YES opens the main screen on the apply form, and setup()
     * runs the whole create, start and resume cycle.
     */
    private GovRefuelingMainActivity open() {
        signIn("zhaoliu", "123456");
        Intent intent = new Intent().putExtra("canCheck", "YES").putExtra("showType", 1);
        return Robolectric.buildActivity(GovRefuelingMainActivity.class, intent).setup().get();
    }

    /** Fills the form up to the mileage: car, company (then its stations), station, time, reason, oil type. */
    private void fillChoices(GovRefuelingMainActivity screen) {
        TextView car = (TextView) screen.findViewById(R.id.car_tv);
        // Each time the check is evaluated it clicks the car field again and reports whether a
        // dialog is showing, so the click repeats until the car list can be shown.
        waitFor(() -> {
            car.performClick();
            idle();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // The dialog opened while waiting is closed, so pickInDialog starts from its own click on
        // the field.
        ShadowDialog.getLatestDialog().dismiss();
        pickInDialog(car, 0);
        pickInDialog(screen.findViewById(R.id.company_tv), 1);
        TextView station = (TextView) screen.findViewById(R.id.station_tv);
        // The station dialog counts only once it holds a list, because the stations follow the
        // company picked just before.
        waitFor(() -> {
            station.performClick();
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            return d.isShowing() && listIn(d.getWindow().getDecorView()) != null;
        });
        // only the stations of the chosen company (中国石油 has one)
        assertEquals(1, listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter().getCount());
        clickItem(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 0);
        // The time dialog is confirmed with its preset value.
        screen.findViewById(R.id.time_tv).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.date_time_ok).performClick();
        pickInDialog(screen.findViewById(R.id.refueling_type_tv), 0);
        // Entry 1 of the oil list is the type that the stored row later shows as G95.
        pickInDialog(screen.findViewById(R.id.oils_tv), 1);
    }

    @Test
    public void applicationIsCheckedConfirmedAndStored() {
        GovRefuelingMainActivity screen = open();
        fillChoices(screen);
        assertEquals("中石油南二环站", ((TextView) screen.findViewById(R.id.station_tv)).getText().toString());
        ((EditText) screen.findViewById(R.id.stopwatch_et)).setText("12800");
        // This amount button is the choice that is stored as applyOilFee 200.
        screen.findViewById(R.id.money_two_tv).performClick();
        screen.findViewById(R.id.submit_btn).performClick();
        idle();
        // Submitting opens a confirm dialog, and only its submit button sends the application.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        // The table held four rows, so the new application is the fifth, at index 4.
        waitFor(() -> server.store.table("manageoils").size() == 5);
        Map<String, String> row = server.store.table("manageoils").get(4);
        assertEquals("NEWAPPLY", row.get("status"));
        assertEquals("皖A12345", row.get("carNo"));
        assertEquals("713", row.get("oilOrganId"));
        assertEquals("G95", row.get("applyOilType"));
        assertEquals("200", row.get("applyOilFee"));
        assertEquals("12800", row.get("currentWatch"));
        // After a successful send the form is reset, which shows as the car field becoming empty.
        waitFor(() -> ((TextView) screen.findViewById(R.id.car_tv)).getText().length() == 0);
    }

    @Test
    public void missingMileageIsRefusedBeforeSending() {
        GovRefuelingMainActivity screen = open();
        fillChoices(screen);
        // No mileage was typed, so submit must stop with a toast before anything is sent.
        screen.findViewById(R.id.submit_btn).performClick();
        idle();
        assertEquals(screen.getString(R.string.edit_oil_stopwatch), ShadowToast.getTextOfLatestToast());
        // The table still has only the four rows it started with.
        assertEquals(4, server.store.table("manageoils").size());
    }

    @Test
    public void stationBeforeCompanyAsksForTheCompany() {
        GovRefuelingMainActivity screen = open();
        // No company has been chosen yet.
        screen.findViewById(R.id.station_tv).performClick();
        idle();
        assertEquals(screen.getString(R.string.car_easy_refueling_apply_company_first), ShadowToast.getTextOfLatestToast());
        // The apply form stays on screen after the refusal.
        assertTrue(screen.findViewById(R.id.apply_rl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void turningTheScreenKeepsOneApplyForm() {
        signIn("zhaoliu", "123456");
        ActivityController<GovRefuelingMainActivity> controller = Robolectric.buildActivity(GovRefuelingMainActivity.class,
                new Intent().putExtra("canCheck", "YES").putExtra("showType", 1)).setup();
        // recreate() runs the destroy and rebuild of a configuration change on the same
        // controller.
        controller.recreate();
        idle();
        // A fragment restored by the manager and one added again on create would both be counted
        // here, so a count of exactly one means the form was not added twice.
        int forms = 0;
        for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ApplyMainFragment) {
                forms++;
            }
        }
        assertEquals(1, forms);
    }
}
