/*
 * Covers the dispatcher's side: sending a car and driver for an approved application and then
 * seeing the task as that driver, forwarding an out-of-area request with picked drivers, and the
 * waiting tab of DiaoDuCarActivity. The tab tests cover reloading after paging, the empty view,
 * search-history suggestions and a search with no match. waitingTab signs in as the dispatcher and
 * returns the ScheduledNotCarFragment view. The tests share the server store through
 * DispatchTestBase, and apply() creates applications in a given status.
 */
package com.obvoto.careasy.dispatch;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.ApplyToOutActivity;
import com.obvoto.careasy.activity.DiaoDuCarActivity;
import com.obvoto.careasy.activity.MyTaskActivity;
import com.obvoto.careasy.activity.StartDiaoDuPaicarNewActivity;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.fragment.CurrentTaskFragment;
import com.obvoto.careasy.fragment.diaodu.ScheduledNotCarFragment;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DispatchTest extends DispatchTestBase {

    @Test
    public void dispatcherSendsCarAndDriverAndTheDriverSeesTheTask() {
        Map<String, String> a = apply("waitpaiche");
        signIn("wangwu", "123456");
        // role_type, organid and userid are the dispatcher's extras; waitingTab and the paging
        // test pass the same ones.
        Intent intent = new Intent().putExtra("titlename", "调度派车").putExtra("role_type", "2")
                .putExtra("organid", "2").putExtra("userid", "103");
        DiaoDuCarActivity screen = Robolectric.buildActivity(DiaoDuCarActivity.class, intent).setup().get();
        // The tab fragment is looked up only once it has been attached, and its list only once it
        // holds the one waiting row.
        waitFor(() -> fragment(screen, ScheduledNotCarFragment.class) != null);
        ListView waiting = (ListView) fragment(screen, ScheduledNotCarFragment.class).getView().findViewById(R.id.mFilterContentView);
        waitFor(() -> rows(waiting) == 1);
        // The row's paicar button opens StartDiaoDuPaicarNewActivity for that application, whose
        // sn is shown on the form.
        row(waiting, 0).findViewById(R.id.paicar).performClick();

        StartDiaoDuPaicarNewActivity paiche = next(screen, StartDiaoDuPaicarNewActivity.class);
        assertEquals(a.get("sn"), ((TextView) paiche.findViewById(R.id.sno)).getText().toString());
        // Choosing fee car type 1 loads the price-type spinner; the wait for three entries and
        // settle() come before selecting it, so the new adapter's own selection work has run
        // first.
        select((Spinner) paiche.findViewById(R.id.spin_feecartype), 1);
        Spinner priceType = (Spinner) paiche.findViewById(R.id.spin_jiaocheleibie);
        waitFor(() -> priceType.getAdapter().getCount() == 3);
        settle();
        select(priceType, 1);
        // Price type 1 fills dayfee with "300", the value that ends up in the dispatch record.
        waitFor(() -> "300".equals(((TextView) paiche.findViewById(R.id.dayfee)).getText().toString()));
        pick((AutoCompleteTextView) paiche.findViewById(R.id.auto_carpaihao), 0);
        // Picking a plate opens a dialog with an et_gongli field, and it is submitted as shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_gongli) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSubmit).performClick();
        pick((AutoCompleteTextView) paiche.findViewById(R.id.auto_siji), 0);
        paiche.findViewById(R.id.paicar).performClick();
        // paicar and then submit store the dispatch; the application moves to waitjiaoche and the
        // form finishes.
        paiche.findViewById(R.id.submit).performClick();
        waitFor(() -> "waitjiaoche".equals(status(a)));
        waitFor(paiche::isFinishing);
        Map<String, String> sent = server.store.find("paiches", "applyid", a.get("id"));
        assertEquals("皖A12345", sent.get("carno"));
        assertEquals("赵六", sent.get("drivername"));
        assertEquals("300", sent.get("dayfee"));

        // The assigned driver then signs in, and the current-task list shows the same sn.
        signIn("zhaoliu", "123456");
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        waitFor(() -> fragment(tasks, CurrentTaskFragment.class) != null && fragment(tasks, CurrentTaskFragment.class).getView() != null);
        ListView list = (ListView) fragment(tasks, CurrentTaskFragment.class).getView().findViewById(R.id.list);
        waitFor(() -> rows(list) == 1);
        assertEquals(a.get("sn"), ((TextView) row(list, 0).findViewById(R.id.sn_name)).getText().toString());
    }

    @Test
    public void driversPickedForAnOutOfAreaRequestAreShownOnTheFormAndSent() {
        Map<String, String> a = apply("waitpaiche");
        signIn("wangwu", "123456");
        // The task is built from the stored application's fields and passed as the carInfor extra.
        TaskBean task = new TaskBean(a.get("id"), "");
        task.setSn(a.get("sn"));
        task.setStartusetime(a.get("startusetime"));
        task.setReason(a.get("reason"));
        task.setUpplace(a.get("upplace"));
        task.setDays(a.get("days"));
        Intent intent = new Intent().putExtra("carInfor", task).putExtra("role_type", "2")
                .putExtra("organid", "2").putExtra("userid", "103");
        ApplyToOutActivity screen = Robolectric.buildActivity(ApplyToOutActivity.class, intent).setup().get();

        // the driver picker answers with the chosen drivers
        DriverModel driver = new DriverModel();
        driver.setId("104");
        driver.setName("赵六");
        ArrayList<DriverModel> drivers = new ArrayList<DriverModel>(Collections.singletonList(driver));
        // Request code 1 with result code 1 stands in for the driver picker's answer: the driver
        // models plus their selected ids.
        screen.onActivityResult(1, 1, new Intent().putParcelableArrayListExtra("listDrivers", drivers)
                .putStringArrayListExtra("selectIds", new ArrayList<String>(Collections.singletonList("104"))));
        GridView grid = (GridView) screen.findViewById(R.id.drivergridView);
        assertEquals(1, grid.getAdapter().getCount());
        View shown = grid.getAdapter().getView(0, null, grid);
        assertEquals("赵六", ((TextView) shown.findViewById(R.id.drivername)).getText().toString());

        // The three spinners are chosen in order, with settle() after each, so the next spinner's
        // choices have loaded before it is selected.
        select((Spinner) screen.findViewById(R.id.spin_leacompany), 1);
        settle();
        select((Spinner) screen.findViewById(R.id.spin_dept), 1);
        settle();
        select((Spinner) screen.findViewById(R.id.spin_name), 1);
        settle();
        CarTypeModel type = new CarTypeModel();
        type.setId("1");
        type.setTypename("轿车");
        type.setSelectedCount(1);
        ArrayList<CarTypeModel> types = new ArrayList<CarTypeModel>(Collections.singletonList(type));
        // Request code 0 with flag "1" stands in for the car-type picker's answer, with one sedan
        // type counted once.
        screen.onActivityResult(0, 1, new Intent().putExtra("flag", "1")
                .putExtra("selectModels", types).putExtra("carTypeModels", types));
        screen.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        // The forwarded request is stored as a new application whose transferfrom is the original
        // id, and selectdriver carries driver "104".
        waitFor(() -> server.store.find("applies", "transferfrom", a.get("id")) != null);
        assertEquals("104", server.store.find("applies", "transferfrom", a.get("id")).get("selectdriver"));
    }

    private static View waitingTab() {
        signIn("wangwu", "123456");
        Intent intent = new Intent().putExtra("titlename", "调度派车").putExtra("role_type", "2")
                .putExtra("organid", "2").putExtra("userid", "103");
        DiaoDuCarActivity screen = Robolectric.buildActivity(DiaoDuCarActivity.class, intent).setup().get();
        waitFor(() -> fragment(screen, ScheduledNotCarFragment.class) != null);
        return fragment(screen, ScheduledNotCarFragment.class).getView();
    }

    @Test
    public void aDispatchChangedAfterPagingReloadsTheWaitingListWithoutRepeatingRows() {
        // Twelve waiting applications give a first page of 10 rows and, after onLoadMore, 12.
        for (int i = 0; i < 12; i++) {
            apply("waitpaiche");
        }
        signIn("wangwu", "123456");
        Intent intent = new Intent().putExtra("titlename", "调度派车").putExtra("role_type", "2")
                .putExtra("organid", "2").putExtra("userid", "103");
        DiaoDuCarActivity screen = Robolectric.buildActivity(DiaoDuCarActivity.class, intent).setup().get();
        waitFor(() -> fragment(screen, ScheduledNotCarFragment.class) != null);
        ScheduledNotCarFragment notCar = fragment(screen, ScheduledNotCarFragment.class);
        ListView waiting = (ListView) notCar.getView().findViewById(R.id.mFilterContentView);
        waitFor(() -> rows(waiting) == 10);
        notCar.onLoadMore();
        waitFor(() -> rows(waiting) == 12);
        // a dispatch saved again (flag true) asks the list to reload
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obvoto.careasy.paisuccess.action")
                .putExtra("flag", true).putExtra("shenqingid", ""));
        // After the broadcast the list reloads from the first page instead of appending, so 12
        // rows become 10 and not 22.
        waitFor(() -> rows(waiting) != 12);
        assertEquals(10, rows(waiting));
    }

    @Test
    public void anEmptyWaitingListShowsTheEmptyViewAndStopsTheSpinner() {
        View tab = waitingTab();
        // With no applications stored, the tab shows empty_view and the refresh spinner has
        // stopped.
        waitFor(() -> tab.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertFalse(((RefreshLayout) tab.findViewById(R.id.swipe_check_container)).isRefreshing());
    }

    @Test
    public void theNewestSearchesAreOfferedAsSuggestions() {
        View tab = waitingTab();
        // Eleven searches are run, each recorded as a query.
        for (int i = 1; i <= 11; i++) {
            ((AutoCompleteTextView) tab.findViewById(R.id.query)).setText("单号" + i);
            tab.findViewById(R.id.search).performClick();
            idle();
        }
        // A newly built tab reads the suggestions, so they come from the stored history: ten of
        // the eleven are kept, with the newest, "单号11", last at index 9.
        ListAdapter suggestions = ((AutoCompleteTextView) waitingTab().findViewById(R.id.query)).getAdapter();
        assertEquals(10, suggestions.getCount());
        assertEquals("单号11", suggestions.getItem(9));
    }

    @Test
    public void aSearchThatFindsNothingShowsTheEmptyView() {
        apply("waitpaiche");
        View tab = waitingTab();
        waitFor(() -> rows((ListView) tab.findViewById(R.id.mFilterContentView)) == 1);
        ((AutoCompleteTextView) tab.findViewById(R.id.query)).setText("无此单号");
        tab.findViewById(R.id.search).performClick();
        // A query matching no sn replaces the one row with the empty view and likewise stops the
        // refresh spinner.
        waitFor(() -> tab.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertFalse(((RefreshLayout) tab.findViewById(R.id.swipe_check_container)).isRefreshing());
    }
}
