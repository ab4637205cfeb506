/*
 * Checks the approval screen: an application waiting for confirmation is approved or refused from
 * the waiting tab, and its status in the server store changes to match. open() signs in as the
 * approver and starts UserCarVerifyActivity with userid "102". list() finds a tab fragment's
 * elv_check list, and apply() from the base class stores an application in the given status.
 */
package com.obvoto.careasy.dispatch;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.ordecheck.UserCarVerifyActivity;
import com.obvoto.careasy.fragment.ordercheck.UseCarCheckedFragment;
import com.obvoto.careasy.fragment.ordercheck.UsecarWaitVerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ApproveTest extends DispatchTestBase {

    private UserCarVerifyActivity open() {
        signIn("lisi", "123456");
        // The screen reads its title and the approver's id from these extras.
        Intent intent = new Intent().putExtra("titlename", "用车审核").putExtra("userid", "102");
        return Robolectric.buildActivity(UserCarVerifyActivity.class, intent).setup().get();
    }

    private static ListView list(UserCarVerifyActivity screen, Class<? extends android.support.v4.app.Fragment> tab) {
        return (ListView) fragment(screen, tab).getView().findViewById(R.id.elv_check);
    }

    @Test
    public void leaderApprovesAndTheCheckedTabListsIt() {
        Map<String, String> a = apply("waitconfirm");
        UserCarVerifyActivity screen = open();
        ListView waiting = list(screen, UsecarWaitVerFragment.class);
        waitFor(() -> rows(waiting) == 1);
        assertEquals(a.get("sn"), ((TextView) row(waiting, 0).findViewById(R.id.sno)).getText().toString());

        // pifu only approves once the dialog's OK is clicked; the status then moves from
        // waitconfirm to waitpaiche and the row leaves the waiting tab.
        row(waiting, 0).findViewById(R.id.pifu).performClick();
        clickInDialog(screen.getString(R.string.dialog_ok));
        waitFor(() -> "waitpaiche".equals(status(a)));
        waitFor(() -> rows(waiting) == 0);

        ListView checked = list(screen, UseCarCheckedFragment.class);
        // onRefresh is called directly, so the checked tab fetches again and the approved row
        // appears there.
        fragment(screen, UseCarCheckedFragment.class).onRefresh();
        waitFor(() -> rows(checked) == 1);
    }

    @Test
    public void refusalNeedsAReasonAndClosesTheApplication() {
        Map<String, String> a = apply("waitconfirm");
        UserCarVerifyActivity screen = open();
        ListView waiting = list(screen, UsecarWaitVerFragment.class);
        waitFor(() -> rows(waiting) == 1);

        row(waiting, 0).findViewById(R.id.jujue).performClick();
        // Submitting a refusal with an empty reason changes nothing: the status stays waitconfirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogsubmit).performClick();
        idle();
        assertEquals("waitconfirm", status(a));

        row(waiting, 0).findViewById(R.id.jujue).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_reason)).setText("无需用车");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogsubmit).performClick();
        // With a reason filled in, the status becomes refuse and the reason is stored in
        // refusereason.
        waitFor(() -> "refuse".equals(status(a)));
        assertEquals("无需用车", server.store.find("applies", "id", a.get("id")).get("refusereason"));
    }
}
