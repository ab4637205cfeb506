/*
 * Drives the car-use check screen end to end against the test server. A signed-in user fills its
 * spinners and text fields, a picture is fed back through onActivityResult and uploaded, and the
 * registration is confirmed through a dialog before the stored row is checked. The choose, settle
 * and position helpers handle spinners whose entries load asynchronously and may reload after a
 * selection, so every selection is followed by a fixed settling period. A second test checks only
 * that the uploaded picture stays in the grid with a bitmap that is not recycled.
 */
package com.obvoto.careasy.apply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.Spinner;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.CarUseCheckActivity;
import com.obvoto.careasy.bean.TroubleBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class CarUseCheckTest extends ApplyTestBase {

    /** Selects the spinner entry with the given text once the list has arrived. */
    private static void choose(CarUseCheckActivity screen, int id, String entry) {
        Spinner spinner = (Spinner) screen.findViewById(id);
        // Selecting must wait until the entry is present; position returns -1 until the list has
        // arrived.
        waitFor(() -> position(spinner, entry) >= 0);
        // Settling first lets a late reload replace the adapter, so the index read on the next
        // line belongs to the final list and not to one about to be swapped.
        settle();
        // The position is looked up again instead of being kept from the wait, because the list
        // may have been reloaded in between.
        spinner.setSelection(position(spinner, entry));
        // Settling after the selection lets the lists that depend on this spinner load before the
        // next choose call looks for its entry.
        settle();
    }

    /** Lets the lists that a selection reloads arrive (a selection may load them more than once). */
    private static void settle() {
        // Always runs for 600 ms of wall-clock time, whether or not anything is pending, and pumps
        // the main looper through idle about every 30 ms.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so the test fails instead of silently
                // cutting the wait short.
                throw new IllegalStateException(e);
            }
        }
    }

    private static int position(Spinner spinner, String entry) {
        // A null adapter, as before any list has loaded, gives -1 instead of a
        // NullPointerException. Items are compared by their String.valueOf text, so an entry must
        // render to exactly the given string.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void useOfCarsIsRegisteredCarByCar() {
        signIn("wangwu", "123456");
        // setup runs the activity through create, start and resume, so its first list requests are
        // already under way when choose starts waiting.
        CarUseCheckActivity screen = Robolectric.buildActivity(CarUseCheckActivity.class).setup().get();
        choose(screen, R.id.spin_kehudept, "合肥市机关事务管理局");
        choose(screen, R.id.spin_kehuname, "张三");
        pickTime("2026-12-21 08:30");
        type(screen.getWindow().getDecorView(), R.id.txt_day, "1");
        type(screen.getWindow().getDecorView(), R.id.ed_reason, "会议保障");
        type(screen.getWindow().getDecorView(), R.id.up_location, "市政府");
        type(screen.getWindow().getDecorView(), R.id.down_location, "合肥南站");
        choose(screen, R.id.spin_carno, "皖A12345");
        choose(screen, R.id.spin_fei, "轿车按天计费");
        choose(screen, R.id.spin_driver, "赵六");
        screen.findViewById(R.id.submitpaiche).performClick();
        idle();

        // a picture comes back from cropping: it is uploaded and its stored path goes with the registration
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Called directly with request code 3 and RESULT_OK; the bitmap travels in the data extra
        // alongside the content URI.
        screen.onActivityResult(3, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")).putExtra("data", picture));
        // Waiting for the success toast means the image row exists before submit, and the final
        // pics assertion reads that row.
        waitFor(() -> screen.getString(R.string.shangchuansuccess).equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // If the form is refused, no dialog with this button appears, and the failure message
        // carries the latest toast as the reason.
        assertNotNull("refused: " + ShadowToast.getTextOfLatestToast(), confirm.findViewById(R.id.submitpaiche_dialog));
        confirm.findViewById(R.id.submitpaiche_dialog).performClick();
        // Saving is asynchronous, so the table is polled until exactly one row exists.
        waitFor(() -> server.store.table("usecarchecks").size() == 1);
        Map<String, String> row = server.store.table("usecarchecks").get(0);
        // The row holds ids, not the chosen texts: the test expects 201 for car 皖A12345, 104 for
        // driver 赵六 and 1 for the billing entry.
        assertEquals("201", row.get("car_id"));
        assertEquals("104", row.get("driver_id"));
        assertEquals("1", row.get("billingtype_id"));
        assertEquals("101", row.get("user_id"));
        assertEquals("会议保障", row.get("reason"));
        assertEquals("103", row.get("userid"));
        // pics must equal the path stored for the first uploaded image, which ties the
        // registration to the upload above.
        assertEquals(server.store.table("images").get(0).get("path"), row.get("pics"));
    }

    @Test
    public void anUploadedPictureStaysDrawableInTheGrid() {
        signIn("wangwu", "123456");
        CarUseCheckActivity screen = Robolectric.buildActivity(CarUseCheckActivity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        screen.onActivityResult(3, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")).putExtra("data", picture));
        waitFor(() -> screen.getString(R.string.shangchuansuccess).equals(ShadowToast.getTextOfLatestToast()));

        // the new picture sits before the add tile, and the grid draws it
        GridView grid = (GridView) screen.findViewById(R.id.picgridview);
        // Two items are expected: the uploaded picture at position 0 and the add tile after it.
        assertEquals(2, grid.getAdapter().getCount());
        // A bitmap that is not recycled shows the grid item can still be drawn after the upload.
        assertFalse(((TroubleBean) grid.getAdapter().getItem(0)).getBitmap().isRecycled());
    }
}
