/*
 * Opens the two driver rating screens straight from an intent that carries an order number and a
 * driverinfo string of id, name and phone separated by bars. Each test signs in as zhangsan and
 * waits for the car number to appear before acting, because the order details arrive after setup.
 * The tests cover storing a rating with its tag, showing a stored rating read-only, and a submit
 * retried after the server refused it. They also cover driverinfo without a phone or with two
 * drivers, the car colour on the detail screen, and a rating made through an official order
 * created with apply.
 */
package com.obvoto.careasy.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.ServiceEvaluateDetailActivity;
import com.obvoto.careasy.activity.myorder.OrderEvaluateActivity;
import com.obvoto.careasy.view.MyRatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The two driver evaluation screens of a finished trip (seed order SW803, driver 104); started directly. */
public class DriverEvaluationTest extends OrdersTestBase {

    private static <T extends Activity> T open(Class<T> cls) {
        return open(cls, "SW803");
    }

    /**
     * Every screen opened through this helper gets driver 104 with a name and phone; a test that
     * needs other driver data builds its own intent.
     */
    private static <T extends Activity> T open(Class<T> cls, String sn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("sn", sn).putExtra("driverinfo", "104|赵六|13800000004");
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theOrderScreenRatesTheDriverAndShowsTheRatingAgain() {
        signIn("zhangsan", "123456");
        OrderEvaluateActivity eva = open(OrderEvaluateActivity.class);
        waitFor(() -> "皖A12345".equals(text(eva, R.id.evaluate_car_number)));
        // Clicking this tag is what makes the stored praiseContent 2, as checked below.
        eva.findViewById(R.id.tv_evaluete2).performClick();
        ((MyRatingBar) eva.findViewById(R.id.mrb_star)).setStar(4);
        ((EditText) eva.findViewById(R.id.evaluate_contains_emoji_edit)).setText("开得很稳");
        eva.findViewById(R.id.submit).performClick();
        waitFor(eva::isFinishing);
        Map<String, String> stored = server.store.find("private_evaluations", "sn", "SW803");
        assertEquals("4", stored.get("level"));
        // praiseContent holds the clicked tag, 2, and level holds the four stars set on the rating
        // bar.
        assertEquals("2", stored.get("praiseContent"));

        OrderEvaluateActivity again = open(OrderEvaluateActivity.class);
        waitFor(() -> "开得很稳".equals(text(again, R.id.evaluate_content_text)));
        // An existing rating is shown as text, with the submit button gone.
        assertEquals(View.GONE, again.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void aRatingSentAgainAfterARefusalCarriesItsTagsOnce() {
        signIn("zhangsan", "123456");
        OrderEvaluateActivity eva = open(OrderEvaluateActivity.class);
        waitFor(() -> "皖A12345".equals(text(eva, R.id.evaluate_car_number)));
        eva.findViewById(R.id.tv_evaluete2).performClick();
        ((MyRatingBar) eva.findViewById(R.id.mrb_star)).setStar(4);
        Map<String, String> order = server.store.find("private_orders", "sn", "SW803");
        // Status 4 is expected to make the server refuse the rating as an unfinished order; status
        // 5 then lets the same screen submit again.
        order.put("status", "4");
        eva.findViewById(R.id.submit).performClick();
        waitFor(() -> "订单未完成，不能评价".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        order.put("status", "5");
        eva.findViewById(R.id.submit).performClick();
        waitFor(eva::isFinishing);
        // The value must be a single 2, not 22: the retry must not add the tag a second time to
        // what the refused submit built.
        assertEquals("2", server.store.find("private_evaluations", "sn", "SW803").get("praiseContent"));
    }

    @Test
    public void driversGivenWithoutAPhoneStillOpenTheirRating() {
        signIn("zhangsan", "123456");
        // The first case is one driver without a phone, the second two drivers separated by a
        // comma, neither with a phone; each must still load the car.
        for (String drivers : new String[]{"104|赵六", "104|赵六,105|钱七"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderEvaluateActivity.class)
                    .putExtra("sn", "SW803").putExtra("driverinfo", drivers);
            OrderEvaluateActivity eva = Robolectric.buildActivity(OrderEvaluateActivity.class, intent).setup().get();
            waitFor(() -> "皖A12345".equals(text(eva, R.id.evaluate_car_number)));
        }
    }

    @Test
    public void theServiceDetailShowsTheCarWithItsColour() {
        signIn("zhangsan", "123456");
        ServiceEvaluateDetailActivity eva = open(ServiceEvaluateDetailActivity.class);
        waitFor(() -> "白色".equals(text(eva, R.id.evaluate_car_color)));
        assertEquals("皖A12345", text(eva, R.id.evaluate_car_number));
        assertEquals("轿车", text(eva, R.id.evaluate_car_type));
        assertEquals(View.VISIBLE, eva.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void anOfficialOrderRatesItsDriverAsTheCarHeDrove() {
        signIn("zhangsan", "123456");
        Map<String, String> a = apply("101", "success", "市政府");
        // The rating of the new order is stored against this dispatch row, using its id as
        // applycarid.
        Map<String, String> car = server.store.find("paiches", "applyid", a.get("id"));
        OrderEvaluateActivity eva = open(OrderEvaluateActivity.class, a.get("sn"));
        waitFor(() -> "皖A12345".equals(text(eva, R.id.evaluate_car_number)));
        eva.findViewById(R.id.tv_evaluete2).performClick();
        ((MyRatingBar) eva.findViewById(R.id.mrb_star)).setStar(5);
        ((EditText) eva.findViewById(R.id.evaluate_contains_emoji_edit)).setText("准时");
        eva.findViewById(R.id.submit).performClick();
        waitFor(eva::isFinishing);
        Map<String, String> stored = server.store.find("carevaluations", "applycarid", car.get("id"));
        assertEquals("5", stored.get("level"));
        assertEquals("2", stored.get("praiseContent"));

        // The detail screen reads the rating stored through the order screen and hides its submit
        // button.
        ServiceEvaluateDetailActivity again = open(ServiceEvaluateDetailActivity.class, a.get("sn"));
        waitFor(() -> "准时".equals(text(again, R.id.evaluate_content_text)));
        assertEquals(View.GONE, again.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void aRatingTheServerRefusesStaysOnTheScreen() {
        signIn("zhangsan", "123456");
        // This order is still waiting for its car, so the server is expected to refuse a rating
        // for it.
        Map<String, String> a = apply("101", "waitjiaoche", "市政府");
        ServiceEvaluateDetailActivity eva = open(ServiceEvaluateDetailActivity.class, a.get("sn"));
        waitFor(() -> "皖A12345".equals(text(eva, R.id.evaluate_car_number)));
        eva.findViewById(R.id.evaluate_star_four).performClick();
        ((EditText) eva.findViewById(R.id.evaluate_contains_emoji_edit)).setText("很准时");
        eva.findViewById(R.id.submit).performClick();
        waitFor(() -> "订单未完成，不能评价".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(eva.isFinishing());
        // The refused rating leaves the screen open with the typed text kept.
        assertEquals("很准时", text(eva, R.id.evaluate_contains_emoji_edit));
    }
}
