/*
 * Drives StartDiaoDuPaicarActivity end to end. open builds the form for a seeded order, and
 * queueCar fills its four spinners and the two dialogs they raise. Each test then submits the
 * queue and checks what the test server stored. The first test waits for the order's sn before
 * queueing and follows the dispatch into the driver's task list. The second test shows two
 * refusals. A submit with nothing queued is refused, and so is one for an order cancelled in the
 * store; the form stays open and no paiches row appears.
 */
package com.obvoto.careasy.dispatch;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MyTaskActivity;
import com.obvoto.careasy.activity.StartDiaoDuPaicarActivity;
import com.obvoto.careasy.fragment.CurrentTaskFragment;
import com.obvoto.careasy.model.CarInfor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The older dispatch form (StartDiaoDuPaicarActivity): car type, plate, price type and driver, queued and sent. */
public class OldDispatchFormTest extends DispatchTestBase {

    /** Opens the form for an order as the dispatcher; "flag" makes it load the order's detail from the server. */
    private static StartDiaoDuPaicarActivity open(Map<String, String> a) {
        // The order id goes in as the car name text, and the whole CarInfor travels as an Intent
        // extra.
        CarInfor order = new CarInfor();
        order.setCarNameText(a.get("id"));
        order.setRentalPrice("2");
        Intent intent = new Intent().putExtra("carInfor", order).putExtra("flag", true).putExtra("role_type", "2")
                .putExtra("organid", "2").putExtra("userid", "103");
        // setup runs the activity through create, start and resume, so any loading it starts in
        // those steps is already under way on return.
        return Robolectric.buildActivity(StartDiaoDuPaicarActivity.class, intent).setup().get();
    }

    /** Picks 轿车, 皖A12345 (start mileage 1200), 市内整日 and 赵六, and queues them. */
    private static void queueCar(StartDiaoDuPaicarActivity paiche) {
        // The car type is picked and settled before the plate, so the plate pick happens after the
        // type's effects have run.
        select((Spinner) paiche.findViewById(R.id.spin_feecartype), 1);
        settle();
        select((Spinner) paiche.findViewById(R.id.spin_carpaihao), 1);
        // Picking a plate opens a dialog for the start mileage. The wait holds until that dialog
        // has its et_gongli field, and settle lets it finish before it is filled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_gongli) != null);
        settle();
        Dialog carTasks = ShadowDialog.getLatestDialog();
        ((EditText) carTasks.findViewById(R.id.et_gongli)).setText("1200");
        // The 1200 submitted here is what later appears as startwatch in the stored record.
        carTasks.findViewById(R.id.dialogSubmit).performClick();
        select((Spinner) paiche.findViewById(R.id.spin_jiaocheleibie), 1);
        // The price-type pick counts as done once the day fee reads 300, the value later expected
        // in the paiches record.
        waitFor(() -> "300".equals(((TextView) paiche.findViewById(R.id.dayfee)).getText().toString()));
        select((Spinner) paiche.findViewById(R.id.spin_siji), 1);
        // Picking a driver raises a second dialog. Comparing it against carTasks tells it apart
        // from the mileage dialog, which would otherwise still be the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != carTasks);
        settle();
        // Confirming the driver dialog and then clicking paicar adds car and driver as one row of
        // the queue list.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSubmit).performClick();
        paiche.findViewById(R.id.paicar).performClick();
    }

    @Test
    public void dispatcherSendsCarAndDriverAndTheDriverSeesTheTask() {
        Map<String, String> a = apply("waitpaiche");
        signIn("wangwu", "123456");
        StartDiaoDuPaicarActivity paiche = open(a);
        // sn is filled in when the order detail arrives, so it marks the form as ready to use.
        waitFor(() -> a.get("sn").equals(((TextView) paiche.findViewById(R.id.sno)).getText().toString()));
        queueCar(paiche);
        // One queued row, from the single queueCar call.
        assertEquals(1, rows((ListView) paiche.findViewById(R.id.listView)));
        paiche.findViewById(R.id.submit).performClick();
        // Submitting moves the order to waitjiaoche and finishes the form. Both are awaited
        // because neither has happened when the click returns.
        waitFor(() -> "waitjiaoche".equals(status(a)));
        waitFor(paiche::isFinishing);
        // The stored row carries each pick from queueCar: the plate, the driver, the 300 day fee
        // and the 1200 start reading.
        Map<String, String> sent = server.store.find("paiches", "applyid", a.get("id"));
        assertEquals("皖A12345", sent.get("carno"));
        assertEquals("赵六", sent.get("drivername"));
        assertEquals("300", sent.get("dayfee"));
        assertEquals("1200", sent.get("startwatch"));

        // Signing in as the driver and opening MyTaskActivity lists the new task in
        // CurrentTaskFragment, matched by the order's sn.
        signIn("zhaoliu", "123456");
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        waitFor(() -> fragment(tasks, CurrentTaskFragment.class) != null && fragment(tasks, CurrentTaskFragment.class).getView() != null);
        ListView list = (ListView) fragment(tasks, CurrentTaskFragment.class).getView().findViewById(R.id.list);
        waitFor(() -> rows(list) == 1);
        assertEquals(a.get("sn"), ((TextView) row(list, 0).findViewById(R.id.sn_name)).getText().toString());
    }

    @Test
    public void nothingQueuedOrAnOrderNoLongerWaitingIsNotSent() {
        Map<String, String> a = apply("waitpaiche");
        signIn("wangwu", "123456");
        StartDiaoDuPaicarActivity paiche = open(a);
        paiche.findViewById(R.id.submit).performClick();
        // With an empty queue the refusal toast is checked without any wait, so it is shown within
        // the click itself.
        assertEquals("请先添加车辆和司机", ShadowToast.getTextOfLatestToast());

        queueCar(paiche);
        // Cancelling the order straight in the store, after the form has loaded it, is what makes
        // the submit be refused.
        server.store.find("applies", "id", a.get("id")).put("status", "cancel");
        paiche.findViewById(R.id.submit).performClick();
        waitFor(() -> "该申请不能派车".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the form open and writes no paiches row for the order.
        assertFalse(paiche.isFinishing());
        assertEquals(null, server.store.find("paiches", "applyid", a.get("id")));
    }
}
