/*
 * Robolectric tests of the approval tab of the refuelling screen, where a checker opens a pending
 * application and either approves it, with cash or an oil card, or sends it back with a reason.
 * openFirstUnchecked signs in, opens the tab, waits for the single pending row with id 804 and
 * opens its detail screen. It also sets the screen field that page and unchecked read, so it has
 * to run first. Each test then works the agree or send-back dialog and checks the row's status in
 * the server store, the latest toast, whether the detail screen finished, and the two lists.
 */
package com.obvoto.careasy.refuel;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.refueling.main.activity.GovRefuelingMainActivity;
import com.obvoto.careasy.refueling.main.activity.RefuelingOrderDetailActivity;
import com.obvoto.careasy.refueling.main.bean.RefuelingCheckBean;
import com.obvoto.careasy.refueling.main.fragment.check.CheckedFragment;
import com.obvoto.careasy.refueling.main.fragment.check.UnCheckFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RefuelingCheckTest extends RefuelTestBase {

    /**
     * Main screen of the current test, set by openFirstUnchecked and read by page.
     */
    private GovRefuelingMainActivity screen;

    /** The check tab with the unchecked list loaded; returns the detail screen of its first row. */
    private RefuelingOrderDetailActivity openFirstUnchecked() {
        signIn("lisi", "123456");
        // showType 2 opens the main screen on its approval tab.
        screen = Robolectric.buildActivity(GovRefuelingMainActivity.class,
                new Intent().putExtra("canCheck", "YES").putExtra("showType", 2)).setup().get();
        ListView list = unchecked();
        // The list fills from the server, so the test waits for its one pending application.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("804", ((RefuelingCheckBean) list.getAdapter().getItem(0)).getOilId());
        // The row is clicked through a view built by the adapter, and next returns the detail
        // activity that this click started.
        list.getAdapter().getView(0, null, list).performClick();
        RefuelingOrderDetailActivity detail = next(screen, RefuelingOrderDetailActivity.class);
        // The bottom bar with the agree and send-back buttons is shown once the detail has loaded.
        waitFor(() -> detail.findViewById(R.id.ll_bottom).isShown());
        return detail;
    }

    /**
     * Moves the pager to the given page, lets the queued work settle, and returns the list inside
     * the fragment of that class.
     */
    private ListView page(int index, Class<? extends Fragment> cls) {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(index);
        idle();
        return (ListView) fragment(screen.getSupportFragmentManager(), cls).getView().findViewById(R.id.list_lv);
    }

    private ListView unchecked() {
        return page(0, UnCheckFragment.class);
    }

    @Test
    public void approvedApplicationMovesToTheCheckedList() {
        RefuelingOrderDetailActivity detail = openFirstUnchecked();
        detail.findViewById(R.id.agree_bt).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.cash_rb)).setChecked(true);
        dialog.findViewById(R.id.ok).performClick();
        // WAITINGFUEL is the status an approved application gets in the store.
        waitFor(() -> "WAITINGFUEL".equals(server.store.find("manageoils", "id", "804").get("status")));
        waitFor(detail::isFinishing);
        ListView list = unchecked();
        // The approved row has left the pending list.
        assertEquals(0, list.getAdapter().getCount());
        ListView checked = page(1, CheckedFragment.class);
        // The checked list now holds four rows, with the approved one first.
        waitFor(() -> checked.getAdapter() != null && checked.getAdapter().getCount() == 4);
        assertEquals("804", ((RefuelingCheckBean) checked.getAdapter().getItem(0)).getOilId());
    }

    @Test
    public void refusedApplicationIsSentBack() {
        RefuelingOrderDetailActivity detail = openFirstUnchecked();
        detail.findViewById(R.id.send_back_bt).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.input_reason_et)).setText("本周已加过油");
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> "SENDBACK".equals(server.store.find("manageoils", "id", "804").get("status")));
        assertEquals("本周已加过油", server.store.find("manageoils", "id", "804").get("checkNote"));
        waitFor(detail::isFinishing);
        assertEquals(0, unchecked().getAdapter().getCount());
    }

    @Test
    public void oilCardApprovalNeedsACard() {
        RefuelingOrderDetailActivity detail = openFirstUnchecked();
        detail.findViewById(R.id.agree_bt).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.card_rb)).setChecked(true);
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(detail.getString(R.string.car_easy_refueling_choose_card), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the row pending and the detail screen open.
        assertEquals("NEWAPPLY", server.store.find("manageoils", "id", "804").get("status"));
        assertTrue(!detail.isFinishing());
    }

    /** Opens the agree dialog, picks an oil card in it, and cancels it. */
    private void pickACardAndCancel(RefuelingOrderDetailActivity detail) {
        detail.findViewById(R.id.agree_bt).performClick();
        idle();
        Dialog first = ShadowDialog.getLatestDialog();
        ((RadioButton) first.findViewById(R.id.card_rb)).setChecked(true);
        // The first card of the popup is picked in the first dialog.
        pickInPopup(first.findViewById(R.id.choose_card), 0);
        assertEquals("1000113400001234", ((TextView) first.findViewById(R.id.choose_card)).getText().toString());
        // Cancel closes the dialog without approving.
        first.findViewById(R.id.cancel).performClick();
        idle();
    }

    @Test
    public void cardPickedAfterReopeningTheAgreeDialogShowsInIt() {
        RefuelingOrderDetailActivity detail = openFirstUnchecked();
        pickACardAndCancel(detail);
        detail.findViewById(R.id.agree_bt).performClick();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        ((RadioButton) second.findViewById(R.id.card_rb)).setChecked(true);
        // A different card, entry 1, is picked, so the check shows whether the field of the new
        // dialog follows the new pick rather than keeping the first one.
        pickInPopup(second.findViewById(R.id.choose_card), 1);
        assertEquals("1000113400005678", ((TextView) second.findViewById(R.id.choose_card)).getText().toString());
    }

    @Test
    public void reopenedAgreeDialogSendsNoEarlierPaymentWay() {
        RefuelingOrderDetailActivity detail = openFirstUnchecked();
        pickACardAndCancel(detail);
        detail.findViewById(R.id.agree_bt).performClick();
        idle();
        // the reopened dialog shows no payment way chosen; confirming it must not approve with the card
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The test waits for the toast asking for a payment way, and the row must still be
        // pending.
        waitFor(() -> "请选择支付方式".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NEWAPPLY", server.store.find("manageoils", "id", "804").get("status"));
    }
}
