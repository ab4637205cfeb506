/*
 * Drives the driver's task flow end to end under Robolectric, using the server store inherited
 * from DispatchTestBase. Each test seeds rows such as a sent task, signs a user in, builds the
 * screens and clicks through them. It then waits on the stored rows, which the server changes in
 * place, to check the result. The tests cover starting and ending a task and its move to history,
 * the empty and offline pages with their refresh spinners, paging more history, and refusing a
 * hand-over reading below the start.
 */
package com.obvoto.careasy.dispatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.obvoto.careasy.view.RefreshLayout;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.JiaocheLiChengActivity;
import com.obvoto.careasy.activity.MyTaskActivity;
import com.obvoto.careasy.activity.TaskExecuteActivity;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.CurrentTaskFragment;
import com.obvoto.careasy.fragment.HistoryTaskFragment;
import com.obvoto.careasy.utils.HttpClientUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TaskRunTest extends DispatchTestBase {

    /** Car 皖A12345 with driver 赵六 already sent for an application whose use time has come. */
    private static Map<String, String> sentTask() {
        Map<String, String> a = apply("waitjiaoche");
        a.put("startusetime", "2020-01-02 09:00");
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("carid", "201");
        p.put("carno", "皖A12345");
        p.put("driverid", "104");
        p.put("drivername", "赵六");
        // The start reading of 1200 is what the hand-over screen adds mileage to: 1200 + 35 gives
        // the 1235 checked in handOverMileageBelowTheStartIsRefused.
        p.put("startwatch", "1200");
        p.put("isrun", "0");
        // The returned map is the stored row itself, so the tests can read runstatus and endwatch
        // from it after the server has changed them.
        return server.store.insert("paiches", p);
    }

    @Test
    public void driverStartsAndEndsTheTask() {
        Map<String, String> p = sentTask();
        signIn("zhaoliu", "123456");
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        // Both checks are needed because the fragment can be attached before its view exists, and
        // the list is looked up from that view.
        waitFor(() -> fragment(tasks, CurrentTaskFragment.class) != null && fragment(tasks, CurrentTaskFragment.class).getView() != null);
        ListView list = (ListView) fragment(tasks, CurrentTaskFragment.class).getView().findViewById(R.id.list);
        waitFor(() -> rows(list) == 1);
        // There is one row because this driver has only the one sent task.
        row(list, 0).findViewById(R.id.execute_button).performClick();

        // Executing the row starts the task screen, which next builds from the started intent.
        TaskExecuteActivity run = next(tasks, TaskExecuteActivity.class);
        idle();
        run.findViewById(R.id.driverstatus).performClick();
        // After the start is confirmed, the stored row gets runstatus start and the same button
        // switches to the end label.
        clickInDialog(run.getString(R.string.dialog_ok));
        waitFor(() -> "start".equals(p.get("runstatus")));
        TextView button = (TextView) run.findViewById(R.id.driverstatus);
        waitFor(() -> run.getString(R.string.endstrnow).contentEquals(button.getText()));

        run.findViewById(R.id.driverstatus).performClick();
        // Ending uses the same button and confirmation; afterwards the screen finishes and the car
        // goes back to status waitjiaoche.
        clickInDialog(run.getString(R.string.dialog_ok));
        waitFor(() -> "end".equals(p.get("runstatus")));
        waitFor(run::isFinishing);
        assertEquals("waitjiaoche", server.store.find("cars", "id", "201").get("status"));

        // A fresh task screen is built so the history list loads after the end; page 1 of the
        // pager holds the history fragment.
        MyTaskActivity again = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        ((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> fragment(again, HistoryTaskFragment.class) != null && fragment(again, HistoryTaskFragment.class).getView() != null);
        ListView history = (ListView) fragment(again, HistoryTaskFragment.class).getView().findViewById(R.id.list);
        waitFor(() -> rows(history) == 1);
    }

    @Test
    public void aDriverWithoutTasksSeesNoSpinnerOverTheEmptyPage() {
        signIn("zhaoliu", "123456");
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        waitFor(() -> fragment(tasks, CurrentTaskFragment.class) != null && fragment(tasks, CurrentTaskFragment.class).getView() != null);
        View page = fragment(tasks, CurrentTaskFragment.class).getView();
        // The test waits until linearLayout2, the fragment's empty page, is visible. It then
        // requires that the RefreshLayout has stopped and is not spinning over it.
        waitFor(() -> page.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
        assertFalse(((RefreshLayout) page.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void aDriverWithoutPastTasksSeesNoSpinnerOverTheEmptyHistory() {
        signIn("zhaoliu", "123456");
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        ((ViewPager) tasks.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> fragment(tasks, HistoryTaskFragment.class) != null && fragment(tasks, HistoryTaskFragment.class).getView() != null);
        View page = fragment(tasks, HistoryTaskFragment.class).getView();
        waitFor(() -> page.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
        assertFalse(((RefreshLayout) page.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void theHistoryOpenedWithoutANetworkLeavesNoSpinnerRunning() {
        signIn("zhaoliu", "123456");
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        // The history fragment gets its view while page 0 is showing. This lets the page be held
        // before the network is cut, and the load only starts when page 1 is selected.
        waitFor(() -> fragment(tasks, HistoryTaskFragment.class) != null && fragment(tasks, HistoryTaskFragment.class).getView() != null);
        View page = fragment(tasks, HistoryTaskFragment.class).getView();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so the finally block can put it back even when an assert
        // fails.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what the connectivity check reads as no connection.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        try {
            ((ViewPager) tasks.findViewById(R.id.viewpager)).setCurrentItem(1);
            idle();
            // Without a network the fragment must show linearLayout3 and must not leave its
            // spinner refreshing.
            assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout3).getVisibility());
            assertFalse(((RefreshLayout) page.findViewById(R.id.swipe_container)).isRefreshing());
        } finally {
            Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void loadingMoreHistorySelectsTheFirstNewTask() {
        signIn("zhaoliu", "123456");
        // There are eleven ended tasks, one more than the first history page holds, as the wait
        // for 10 rows shows.
        for (int i = 0; i < 11; i++) {
            String id = sentTask().get("id");
            // Start and end go through the same posts the task screen makes, so the server moves
            // each task to history.
            drive(Constant.START_CAR_URL, id);
            drive(Constant.END_CAR_URL, id);
        }
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        ((ViewPager) tasks.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> fragment(tasks, HistoryTaskFragment.class) != null && fragment(tasks, HistoryTaskFragment.class).getView() != null);
        HistoryTaskFragment history = fragment(tasks, HistoryTaskFragment.class);
        ListView list = (ListView) history.getView().findViewById(R.id.list);
        waitFor(() -> rows(list) == 10);
        // onLoad is called directly instead of scrolling to the footer. It fetches the next page,
        // which holds only the eleventh task.
        history.onLoad();
        waitFor(() -> rows(list) == 11);
        // the header comes first, so the first new task is at position header + 10
        assertEquals(list.getHeaderViewsCount() + 10, list.getSelectedItemPosition());
    }

    /** The signed-in driver sets out or comes back, as the task screen posts it. */
    private static void drive(String url, String id) {
        // Posts the task id and a fixed position to the start or end URL. The test fails unless
        // the server answers with result success.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("id", id);
        form.put("latitude", "31.86");
        form.put("longitude", "117.28");
        assertEquals("success", HttpClientUtils.commPostReqToServer(url, form, RuntimeEnvironment.getApplication()).get("result"));
    }

    @Test
    public void handOverMileageBelowTheStartIsRefused() {
        // The task is already ended with 35 km driven, so the hand-over screen has a mileage to
        // add to the start reading.
        Map<String, String> p = sentTask();
        p.put("runstatus", "end");
        p.put("totalmile", "35");
        signIn("wangwu", "123456");
        // The task's id goes in the carid extra, and startwatch plus totalmile give the suggested
        // return reading.
        Intent intent = new Intent().putExtra("carid", p.get("id")).putExtra("startwatch", "1200")
                .putExtra("carno", "皖A12345").putExtra("totalmile", "35");
        JiaocheLiChengActivity screen = Robolectric.buildActivity(JiaocheLiChengActivity.class, intent).setup().get();
        EditText end = (EditText) screen.findViewById(R.id.et_huichang);
        // The field is prefilled with the start reading plus the mileage: 1200 + 35 = 1235.
        assertEquals("1235", end.getText().toString());

        // 1100 is below the 1200 start. After the dialog is confirmed, the screen must show the
        // driverstrssss toast and send nothing, so endwatch stays unset.
        end.setText("1100");
        screen.findViewById(R.id.jiaoche).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the toast from the click exists before it is read.
        idle();
        assertEquals(screen.getString(R.string.driverstrssss), ShadowToast.getTextOfLatestToast());
        assertNull(p.get("endwatch"));

        // 1235 is accepted, and both the task's endwatch and car 201's watch become 1235.
        end.setText("1235");
        screen.findViewById(R.id.jiaoche).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1235".equals(p.get("endwatch")));
        assertEquals("1235", server.store.find("cars", "id", "201").get("watch"));
    }
}
