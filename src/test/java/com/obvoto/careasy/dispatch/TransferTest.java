/*
 * Exercises the car transfer screens from the receiving side. Each test stores a transfer request
 * with a from and to organ and status 0, then works the manager screen's waiting and confirmed
 * tabs. Refusing sets status 2. Lending through DiaoboCarActivity, whose car type and driver
 * pickers are answered by choose, sets status 1, marks car 201 out and sets driver 104's status to
 * 1; the change screen then shows that car and driver. Other tests cover a transfer number the
 * server lacks and an empty waiting list.
 */
package com.obvoto.careasy.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.diaobo.DiaoboCarActivity;
import com.obvoto.careasy.activity.diaobo.DiaoboCarTypeActivity;
import com.obvoto.careasy.activity.diaobo.DiaoboDriverActivity;
import com.obvoto.careasy.activity.diaobo.DiaoboManagerActivity;
import com.obvoto.careasy.bean.DiaoboBean;
import com.obvoto.careasy.fragment.diaobo.ReceiverDiaoboHasConfirmFragment;
import com.obvoto.careasy.fragment.diaobo.ReceiverDiaoboNotConfirmFragment;
import com.obvoto.careasy.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TransferTest extends DispatchTestBase {

    @Test
    public void receivingUnitSeesTheRequestWaitingAndRefusesIt() {
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("fromorgan", "2");
        d.put("toorgan", "1");
        d.put("time", "2030-01-02 09:00");
        d.put("location", "合肥南站");
        d.put("cartype", "轿车");
        d.put("cartypenum", "1");
        d.put("status", "0");
        server.store.insert("diaobos", d);
        // The transfer number is built from the id, which exists only after insert. Because the
        // stored row is this same map, the list shows the number.
        d.put("diaobono", "DB" + d.get("id"));
        signIn("lisi", "123456");
        DiaoboManagerActivity screen = Robolectric.buildActivity(DiaoboManagerActivity.class,
                new Intent().putExtra("titlename", "调拨管理")).setup().get();
        waitFor(() -> fragment(screen, ReceiverDiaoboNotConfirmFragment.class) != null
                && fragment(screen, ReceiverDiaoboNotConfirmFragment.class).getView() != null);
        ListView waiting = (ListView) fragment(screen, ReceiverDiaoboNotConfirmFragment.class).getView().findViewById(R.id.elv_check);
        // The request from organ 2 to organ 1 must appear as the only waiting row for this user.
        waitFor(() -> rows(waiting) == 1);
        assertEquals(d.get("diaobono"), ((TextView) row(waiting, 0).findViewById(R.id.diaobono)).getText().toString());
        assertEquals("合肥市公务用车服务中心", ((TextView) row(waiting, 0).findViewById(R.id.rentcompany)).getText().toString());

        row(waiting, 0).findViewById(R.id.jujue).performClick();
        // Refusing needs the dialog confirmation, after which the server sets the request to
        // status 2.
        clickInDialog(screen.getString(R.string.dialog_ok));
        waitFor(() -> "2".equals(d.get("status")));
    }

    @Test
    public void confirmedCarAndDriverGoOutAndTheChangeOpensThem() {
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("fromorgan", "1");
        d.put("toorgan", "2");
        d.put("time", "2030-01-02 09:00");
        d.put("cartype", "轿车");
        d.put("cartypenum", "1");
        d.put("status", "0");
        server.store.insert("diaobos", d);
        d.put("diaobono", "DB" + d.get("id"));
        signIn("wangwu", "123456");
        DiaoboManagerActivity screen = Robolectric.buildActivity(DiaoboManagerActivity.class,
                new Intent().putExtra("titlename", "调拨管理")).setup().get();
        waitFor(() -> fragment(screen, ReceiverDiaoboNotConfirmFragment.class) != null
                && fragment(screen, ReceiverDiaoboNotConfirmFragment.class).getView() != null);
        ListView waiting = (ListView) fragment(screen, ReceiverDiaoboNotConfirmFragment.class).getView().findViewById(R.id.elv_check);
        waitFor(() -> rows(waiting) == 1);
        // The diaobo button opens the lending screen for this request.
        row(waiting, 0).findViewById(R.id.diaobo).performClick();
        DiaoboCarActivity lend = next(screen, DiaoboCarActivity.class);
        // Each picker takes its first offered row; the later asserts show this gives car 201 and
        // driver 104.
        choose(lend, R.id.selectcartype, DiaoboCarTypeActivity.class);
        choose(lend, R.id.selectdriver, DiaoboDriverActivity.class);
        lend.findViewById(R.id.submit).performClick();
        clickInDialog(lend.getString(R.string.dialog_ok));
        // After the confirmation the request becomes status 1, car 201 becomes out and driver 104
        // gets status 1.
        waitFor(() -> "1".equals(d.get("status")));
        assertEquals("out", server.store.find("cars", "id", "201").get("status"));
        assertEquals("1", server.store.find("drivers", "id", "104").get("status"));

        ReceiverDiaoboHasConfirmFragment confirmed = fragment(screen, ReceiverDiaoboHasConfirmFragment.class);
        // The confirmed tab is not the current page, so its visible hint is set by hand before the
        // test waits for its list to load.
        confirmed.setUserVisibleHint(true);
        ListView list = (ListView) confirmed.getView().findViewById(R.id.elv_check);
        waitFor(() -> rows(list) == 1);
        // update reopens DiaoboCarActivity for a change, prefilled with the lent plate and driver.
        row(list, 0).findViewById(R.id.update).performClick();
        DiaoboCarActivity change = next(screen, DiaoboCarActivity.class);
        TextView cars = (TextView) change.findViewById(R.id.selectcarnos);
        waitFor(() -> "皖A12345".contentEquals(cars.getText()));
        assertEquals("赵六", ((TextView) change.findViewById(R.id.selectdrivers)).getText().toString());
        // the lent car is no longer offered as free
        change.findViewById(R.id.selectcartype).performClick();
        // The lent car is no longer free, so the type picker offers only the other car as its
        // single row.
        ListView offered = (ListView) next(change, DiaoboCarTypeActivity.class).findViewById(R.id.list);
        waitFor(() -> rows(offered) == 1);
        assertEquals("皖A23456", ((TextView) row(offered, 0).findViewById(R.id.tv_car_no)).getText().toString());
    }

    @Test
    public void aChangeTheServerCannotFindShowsItsMessage() {
        signIn("wangwu", "123456");
        // The bean carries a transfer number with no stored row and is passed with flag false. The
        // screen must show the server's reply as a toast.
        DiaoboBean gone = new DiaoboBean();
        gone.setDiaobono("DB999");
        Robolectric.buildActivity(DiaoboCarActivity.class,
                new Intent().putExtra("flag", false).putExtra("diaoboBean", gone)).setup();
        waitFor(() -> "没有该调拨".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void anEmptyWaitingListStopsItsSpinner() {
        signIn("lisi", "123456");
        DiaoboManagerActivity screen = Robolectric.buildActivity(DiaoboManagerActivity.class,
                new Intent().putExtra("titlename", "调拨管理")).setup().get();
        waitFor(() -> fragment(screen, ReceiverDiaoboNotConfirmFragment.class) != null
                && fragment(screen, ReceiverDiaoboNotConfirmFragment.class).getView() != null);
        View page = fragment(screen, ReceiverDiaoboNotConfirmFragment.class).getView();
        // empty_view becomes visible once the empty reply arrives, and by then the spinner must
        // have stopped.
        waitFor(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertFalse(((RefreshLayout) page.findViewById(R.id.swipe_check_container)).isRefreshing());
    }

    /** Opens a picker of the transfer screen, checks its first row and hands the choice back. */
    private static void choose(Activity screen, int button, Class<? extends Activity> picker) {
        // The request intent is peeked, not removed, so next can still open the picker from it and
        // the same intent can be answered afterwards.
        screen.findViewById(button).performClick();
        Intent asked = Shadows.shadowOf(screen).peekNextStartedActivity();
        Activity pick = next(screen, picker);
        ListView list = (ListView) pick.findViewById(R.id.list);
        waitFor(() -> rows(list) > 0);
        ((CheckBox) row(list, 0).findViewById(R.id.cb_select)).setChecked(true);
        // Confirming sets the picker's result, but Robolectric does not hand it to the opener.
        // receiveResult passes the result code and data back to the screen as onActivityResult
        // would get them.
        pick.findViewById(R.id.btn_confrim).performClick();
        ShadowActivity shadow = Shadows.shadowOf(pick);
        Shadows.shadowOf(screen).receiveResult(asked, shadow.getResultCode(), shadow.getResultIntent());
    }
}
