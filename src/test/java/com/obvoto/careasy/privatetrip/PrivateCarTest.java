/*
 * Covers private cars for official use, from the apply form through editing to running the
 * approved task. Tests drive the activities and their fragments and answer the picker screens by
 * handing results back through Robolectric's shadows. The long flow writes an apply row through
 * the form, edits its reason and flips its status in the store to approve it. It then starts and
 * finishes the task from the task list, checking that the store row changes with each step.
 * Further tests cover the empty task list, a failed car-list request, a task without a status and
 * the position service stopping when a running task is left.
 */
package com.obvoto.careasy.privatetrip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.activity.applycar.privatecar.ApplyPrivateCarUpdateActivity;
import com.obvoto.careasy.activity.applycar.privatecar.PrivateCarTaskExxecuteActivity;
import com.obvoto.careasy.activity.applycar.privatecar.SelectCarNoActivity;
import com.obvoto.careasy.activity.applycar.privatecar.UsePrivateCarActivity;
import com.obvoto.careasy.bean.DriverTaskBean;
import com.obvoto.careasy.fragment.applycarfragment.privatecar.ApplyPrivateCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.privatecar.PrivateCarTaskFragment;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.server.BackendServer;
import com.obvoto.careasy.service.GpsService;
import com.obvoto.careasy.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Private car for official use: apply with one's own car, edit it, then (once approved) run the task. */
public class PrivateCarTest extends PrivateTestBase {

    /**
     * Depth-first search of a view tree for the first Button whose text equals the given text
     * exactly. It returns null when none matches, and text must not be null.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the form's driver row, which opens the driver picker; the driver picked there shows in the form. */
    static void picksADriver(Activity screen, View form) {
        form.findViewById(R.id.selectdriver).performClick();
        // Peeked before next() so the same intent can be given to receiveResult, which matches the
        // result to its request.
        Intent pick = Shadows.shadowOf(screen).peekNextStartedActivityForResult().intent;
        next(screen, MySelectDriverActivity.class);
        ArrayList<DriverModel> chosen = new ArrayList<DriverModel>(Collections.singletonList(new DriverModel("104", "赵六")));
        // Result code 1 with one driver in the listDrivers extra; the form then shows exactly one
        // driver in its grid.
        Shadows.shadowOf(screen).receiveResult(pick, 1, new Intent().putParcelableArrayListExtra("listDrivers", chosen));
        assertEquals(1, ((GridView) form.findViewById(R.id.drivergridView)).getAdapter().getCount());
    }

    @Test
    public void theApplyFormPicksDrivers() {
        UsePrivateCarActivity use = Robolectric.buildActivity(UsePrivateCarActivity.class).setup().get();
        // Lets the pager build its fragments, so that ApplyPrivateCarFragment has a view to
        // search.
        idle();
        picksADriver(use, fragment(use, ApplyPrivateCarFragment.class).getView());
    }

    @Test
    public void theEditFormPicksDrivers() {
        ApplyPrivateCarUpdateActivity edit = Robolectric.buildActivity(ApplyPrivateCarUpdateActivity.class).setup().get();
        picksADriver(edit, edit.getWindow().getDecorView());
    }

    @Test
    public void anEmptyTaskListStopsItsSpinner() {
        UsePrivateCarActivity use = Robolectric.buildActivity(UsePrivateCarActivity.class).setup().get();
        // Switches straight to the second page without animation, so the task fragment is created
        // and loads its list.
        find(use.getWindow().getDecorView(), android.support.v4.view.ViewPager.class).setCurrentItem(1, false);
        View page = fragment(use, PrivateCarTaskFragment.class).getView();
        waitFor(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertFalse(((RefreshLayout) page.findViewById(R.id.swipe_check_container)).isRefreshing());
    }

    @Test
    public void theCarPickerShowsWhyTheServerRefusedItsList() {
        // Keeps the normal car-list route so the finally block can put it back, even if an
        // assertion fails.
        BackendServer.Route cars = server.route("/mobilePrivate/privateCarList");
        // Every car-list request now fails with this message, which the picker must show as a
        // toast next to its empty view.
        server.route("/mobilePrivate/privateCarList", r -> BackendServer.fail("车辆列表暂不可用"));
        try {
            UsePrivateCarActivity use = Robolectric.buildActivity(UsePrivateCarActivity.class).setup().get();
            idle();
            fragment(use, ApplyPrivateCarFragment.class).getView().findViewById(R.id.selectcartype).performClick();
            SelectCarNoActivity picker = next(use, SelectCarNoActivity.class);
            waitFor(() -> "车辆列表暂不可用".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_view).getVisibility());
        } finally {
            server.route("/mobilePrivate/privateCarList", cars);
        }
    }

    @Test
    public void applyEditAndRunTheTask() {
        UsePrivateCarActivity use = Robolectric.buildActivity(UsePrivateCarActivity.class).setup().get();
        idle();
        View form = fragment(use, ApplyPrivateCarFragment.class).getView();
        ((EditText) form.findViewById(R.id.txt_usecarlong)).setText("1");
        ((EditText) form.findViewById(R.id.up_location)).setText("合肥市政府");
        ((EditText) form.findViewById(R.id.down_location)).setText("合肥南站");
        ((EditText) form.findViewById(R.id.ed_reason)).setText("公务调研");
        // The start time reaches the form through this broadcast action rather than through a
        // picker screen; idle() lets the receiver run.
        use.sendBroadcast(new Intent("com.zkml.careasydriverapp.dateselectaction").putExtra("date", "2026-12-22 08:00"));
        idle();

        ShadowActivity shadow = Shadows.shadowOf(use);
        form.findViewById(R.id.selectcartype).performClick();
        Intent pick = shadow.peekNextStartedActivityForResult().intent;
        SelectCarNoActivity cars = next(use, SelectCarNoActivity.class);
        ListView list = (ListView) cars.findViewById(R.id.lv_car_type_select);
        waitFor(() -> rows(list) == 1);
        // Marks the only car row with its own button; confirming then finishes the picker with a
        // result that is handed back to the form.
        button(row(list, 0), "选择").performClick();
        cars.findViewById(R.id.btn_confrim).performClick();
        shadow.receiveResult(pick, Shadows.shadowOf(cars).getResultCode(), Shadows.shadowOf(cars).getResultIntent());

        form.findViewById(R.id.submit).performClick();
        // Submitting opens a confirm dialog, and only its button sends the apply.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit_dialog).performClick();
        waitFor(use::isFinishing);
        // is_official "2" picks out the private-car applies; this test creates only one.
        Map<String, String> apply = server.store.where("applies", "is_official", "2").get(0);
        assertEquals("881|轿车|皖A88888|/resource/app/privatecar881.png", apply.get("selectcar"));
        assertEquals("waitconfirm", apply.get("status"));

        // The edit screen loads the apply by the sn the server gave it.
        ApplyPrivateCarUpdateActivity edit = Robolectric.buildActivity(ApplyPrivateCarUpdateActivity.class,
                new Intent().putExtra("sn", apply.get("sn"))).setup().get();
        EditText reason = (EditText) edit.findViewById(R.id.ed_reason);
        waitFor(() -> "公务调研".equals(reason.getText().toString()));
        reason.setText("公务调研（修改）");
        edit.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        waitFor(edit::isFinishing);
        // The stored row now carries the edited reason.
        assertEquals("公务调研（修改）", apply.get("reason"));

        apply.put("status", "waitpaiche"); // the leader approves it (dispatch area)
        UsePrivateCarActivity again = Robolectric.buildActivity(UsePrivateCarActivity.class).setup().get();
        // The task page sits at index 1 of the pager, as in anEmptyTaskListStopsItsSpinner.
        find(again.getWindow().getDecorView(), android.support.v4.view.ViewPager.class).setCurrentItem(1, false);
        idle();
        ListView tasks = (ListView) fragment(again, PrivateCarTaskFragment.class).getView().findViewById(R.id.elv_check);
        waitFor(() -> rows(tasks) == 1);
        row(tasks, 0).findViewById(R.id.btn_run).performClick();
        PrivateCarTaskExxecuteActivity run = next(again, PrivateCarTaskExxecuteActivity.class);
        idle();
        run.findViewById(R.id.driverstatus).performClick();
        // Each press on the status view asks for confirmation: the first press moves the row from
        // waitpaiche to out, the second from out to success.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(() -> "任务已开始".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("out", apply.get("status"));
        run.findViewById(R.id.driverstatus).performClick();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(() -> "success".equals(apply.get("status")));
    }

    @Test
    public void aTaskWithoutAStatusStartsFromItsStartButton() {
        Map<String, String> apply = new LinkedHashMap<String, String>();
        apply.put("is_official", "2");
        apply.put("userid", "101");
        apply.put("status", "waitpaiche");
        server.store.insert("applies", apply);
        DriverTaskBean task = new DriverTaskBean();
        // The task bean takes the id the inserted row carries, and its sn is "SQ" plus that id, so
        // id 7 gives "SQ7". No status is set on the bean, yet the start button still starts the
        // task.
        task.setId(apply.get("id"));
        task.setSn("SQ" + apply.get("id"));
        PrivateCarTaskExxecuteActivity run = Robolectric.buildActivity(PrivateCarTaskExxecuteActivity.class,
                new Intent().putExtra("taskBean", task)).setup().get();
        idle();
        run.findViewById(R.id.driverstatus).performClick();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(() -> "out".equals(apply.get("status")));
    }

    @Test
    public void leavingAStartedTaskSoonAfterOpeningLeavesThePositionServiceStopped() {
        DriverTaskBean task = new DriverTaskBean();
        task.setId("1");
        task.setSn("SQ1");
        // A bean whose status is "start" is opened as an already running task.
        task.setStatus("start");
        ActivityController<PrivateCarTaskExxecuteActivity> run = Robolectric.buildActivity(
                PrivateCarTaskExxecuteActivity.class, new Intent().putExtra("taskBean", task)).setup();
        // Empties the queue of started services, since each call takes one entry, so that the
        // final check sees only starts made after the stop.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        // Leaves the screen right after opening it, well before the delayed start would fire.
        run.pause().stop().destroy();
        assertEquals(GpsService.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // the start that opening the running task scheduled 1.8 s later does not come after the stop
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
