/*
 * Submits a four-star evaluation with one tag and a comment for a finished private order, then
 * checks what the store kept and that the order is marked as evaluated. It then opens the same
 * order again and checks that the saved text is shown and the submit button is gone.
 */
package com.obvoto.careasy.privatetrip;

import android.content.Intent;
import android.widget.EditText;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.privateapplycar.ServiceEvaluatePrivateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Evaluating the driver of a finished private order; the second visit shows it read-only. */
public class EvaluateTest extends PrivateTestBase {

    @Test
    public void theDriverIsEvaluatedOnce() {
        // Both visits reuse this intent, so they address the same order sn and driver.
        Intent intent = new Intent().putExtra("sn", "SW803").putExtra("driverinfo", "104|赵六|13800000004");
        ServiceEvaluatePrivateActivity eva = Robolectric.buildActivity(ServiceEvaluatePrivateActivity.class, intent).setup().get();
        waitFor(() -> "皖A12345".equals(((android.widget.TextView) eva.findViewById(R.id.evaluate_car_number)).getText().toString()));
        // The fourth star makes the stored level "4".
        eva.findViewById(R.id.evaluate_star_four).performClick();
        eva.findViewById(R.id.car_easy_evaluate_on_time_entity).performClick();
        ((EditText) eva.findViewById(R.id.evaluate_contains_emoji_edit)).setText("准时，车内整洁");
        eva.findViewById(R.id.submit).performClick();
        waitFor(eva::isFinishing);
        Map<String, String> stored = server.store.find("private_evaluations", "sn", "SW803");
        assertEquals("4", stored.get("level"));
        assertEquals("准时，车内整洁", stored.get("content"));
        // The order's pjstatus turns to "1" once the evaluation is saved, and that is what makes
        // the second visit read-only.
        assertEquals("1", server.store.find("private_orders", "sn", "SW803").get("pjstatus"));

        // A fresh activity has to load the stored evaluation from the server, hence the wait on
        // the content text.
        ServiceEvaluatePrivateActivity again = Robolectric.buildActivity(ServiceEvaluatePrivateActivity.class, intent).setup().get();
        waitFor(() -> "准时，车内整洁".equals(((android.widget.TextView) again.findViewById(R.id.evaluate_content_text)).getText().toString()));
        assertEquals(android.view.View.GONE, again.findViewById(R.id.submit).getVisibility());
    }
}
