/*
 * Follows orders of user 101 through the use-record screens: rating a finished order, rating a
 * trip's car, showing a dispatched car's position, and showing a finished order's fee, mileage and
 * track. The completed helper opens the record screen from the main tab screen, keeps it in the
 * shared orders field and returns the completed tab's list. Later clicks on that list start
 * screens from orders, so next reads them from there. The trip tests start ServiceEvaluateActivity
 * directly, with dispatch id 9001 and the car details in the intent.
 */
package com.obvoto.careasy.orders;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.ServiceEvaluateActivity;
import com.obvoto.careasy.activity.myorder.CarCurrentLocationActivity;
import com.obvoto.careasy.activity.myorder.CarServiceEvaActivity;
import com.obvoto.careasy.activity.myorder.CarStatusCompleteActivity;
import com.obvoto.careasy.activity.myorder.CarTraceListActivity;
import com.obvoto.careasy.activity.myorder.CarUseRecordActivity;
import com.obvoto.careasy.activity.myorder.FeeDetailActivity;
import com.obvoto.careasy.fragment.myorder.CarUseRecordCompleteFragment;
import com.obvoto.careasy.fragment.myorder.CarUseRecordWaitJiaoCarFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A finished order: evaluating it, its cost items and its track. */
public class EvaluateAndFeesTest extends OrdersTestBase {

    /**
     * This field is set by completed and by the dispatched-car test; it is the screen from which
     * list clicks start others, and next reads it.
     */
    private static CarUseRecordActivity orders;

    private static ListView completed() {
        MainTabActivity main = mainScreen("zhangsan");
        main.findViewById(R.id.carrecordrelayout).performClick();
        orders = next(main, CarUseRecordActivity.class);
        // Tab 3 holds completed orders, and the wait for one row covers the list loading after the
        // tab opens.
        ListView list = (ListView) tab(orders, 3, CarUseRecordCompleteFragment.class).getView().findViewById(R.id.elv_check);
        waitFor(() -> rows(list) == 1);
        return list;
    }

    @Test
    public void anEvaluationIsStoredAndShownAgain() {
        Map<String, String> order = apply("101", "success", "省立医院");
        ListView list = completed();
        row(list, 0).findViewById(R.id.layoutEva).performClick();
        CarServiceEvaActivity eva = next(orders, CarServiceEvaActivity.class);
        idle();
        ((RadioGroup) eva.findViewById(R.id.radiogroup)).check(R.id.general);
        ((EditText) eva.findViewById(R.id.evacontent)).setText("司机很准时");
        eva.findViewById(R.id.submit).performClick();
        waitFor(() -> "评价成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Map<String, String> stored = server.store.find("evaluations", "applyid", order.get("id"));
        // Choosing general is stored as 0 points.
        assertEquals("0", stored.get("jifen"));
        assertEquals("司机很准时", stored.get("content"));

        row(list, 0).findViewById(R.id.layoutEva).performClick();
        CarServiceEvaActivity again = next(orders, CarServiceEvaActivity.class);
        ListView history = (ListView) again.findViewById(R.id.evallistView);
        waitFor(() -> rows(history) == 1);
        assertEquals("司机很准时", ((TextView) row(history, 0).findViewById(R.id.fromcontent)).getText().toString());
        // With an evaluation stored, the screen lists it and the button changes to adding a
        // further one.
        assertEquals("追加评价", ((TextView) again.findViewById(R.id.submit)).getText().toString());
    }

    @Test
    public void aTripsCarIsRatedWithStarsTagsAndTextAndLaterCommentsAddUp() {
        signIn("zhangsan", "123456");
        ServiceEvaluateActivity eva = tripEvaluation();
        eva.findViewById(R.id.evaluate_star_four).performClick();
        // This tag is stored as 1 followed by a bar, the form of praiseContent checked below.
        eva.findViewById(R.id.car_easy_evaluate_on_time_entity).performClick();
        ((EditText) eva.findViewById(R.id.evaluate_contains_emoji_edit)).setText("车很干净");
        eva.findViewById(R.id.submit).performClick();
        waitFor(() -> server.store.find("carevaluations", "applycarid", "9001") != null);
        Map<String, String> stored = server.store.find("carevaluations", "applycarid", "9001");
        assertEquals("4", stored.get("level"));
        assertEquals("1|", stored.get("praiseContent"));

        ServiceEvaluateActivity again = tripEvaluation();
        TextView first = (TextView) again.findViewById(R.id.evaluate_text_one);
        waitFor(() -> "车很干净".equals(first.getText().toString()));
        // Reopening the screen shows the first comment and preselects the four stars stored with
        // it.
        assertEquals(true, ((RadioButton) again.findViewById(R.id.evaluate_star_four)).isChecked());
        ((EditText) again.findViewById(R.id.evaluate_contains_emoji_edit)).setText("司机也很好");
        again.findViewById(R.id.submit).performClick();
        // Each comment ends with a bar, so the second one is appended to the first in the same row
        // instead of replacing it.
        waitFor(() -> "车很干净|司机也很好|".equals(stored.get("content")));
    }

    private static ServiceEvaluateActivity tripEvaluation() {
        // 9001 is the applycarid under which the stored rating is looked up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceEvaluateActivity.class)
                .putExtra("applycarid", "9001").putExtra("driver", "赵六").putExtra("carno", "皖A12345")
                .putExtra("cartype", "轿车").putExtra("phone", "13800000004");
        ServiceEvaluateActivity eva = Robolectric.buildActivity(ServiceEvaluateActivity.class, intent).setup().get();
        // Idling lets the screen finish loading any stored rating before a test touches it.
        idle();
        return eva;
    }

    @Test
    public void aDispatchedOrdersCarIsShownWhereItIs() {
        Map<String, String> order = apply("101", "waitjiaoche", "省立医院");
        String task = server.store.find("paiches", "applyid", order.get("id")).get("id");
        // Starting the car with coordinates gives the order a position for the map to show.
        post("/mobileMyCarUse/startUseCar", "id", task, "latitude", "31.86", "longitude", "117.28");
        MainTabActivity main = mainScreen("zhangsan");
        main.findViewById(R.id.carrecordrelayout).performClick();
        orders = next(main, CarUseRecordActivity.class);
        // Tab 2 holds orders waiting for their car.
        ListView list = (ListView) tab(orders, 2, CarUseRecordWaitJiaoCarFragment.class).getView().findViewById(R.id.elv_check);
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.locationincar).performClick();
        CarCurrentLocationActivity where = next(orders, CarCurrentLocationActivity.class);
        MapView map = (MapView) where.findViewById(R.id.mymapCoverLayout);
        // One overlay is expected, drawn for the position sent above.
        waitFor(() -> map.getMap().getOverlays().size() == 1);
    }

    @Test
    public void costItemsAndTheTrackOfTheOrdersCar() {
        apply("101", "success", "省立医院");
        ListView list = completed();
        // 150 km from the hand-over readings: the day's 300元 with 100 km, 50 km more at 2元
        assertEquals("400", ((TextView) row(list, 0).findViewById(R.id.fee)).getText().toString());
        assertEquals("150", ((TextView) row(list, 0).findViewById(R.id.licheng)).getText().toString());
        row(list, 0).findViewById(R.id.guijicar).performClick();
        CarTraceListActivity trace = next(orders, CarTraceListActivity.class);
        MapView map = (MapView) trace.findViewById(R.id.mymapCoverLayout);
        waitFor(() -> map.getMap().getOverlays().size() >= 2);

        row(list, 0).findViewById(R.id.detailes).performClick();
        CarStatusCompleteActivity detail = next(orders, CarStatusCompleteActivity.class);
        detail.findViewById(R.id.layoutfeedetail).performClick();
        FeeDetailActivity fees = next(detail, FeeDetailActivity.class);
        ListView items = (ListView) fees.findViewById(R.id.listView);
        waitFor(() -> rows(items) == 1);
        assertEquals("皖A12345", ((TextView) row(items, 0).findViewById(R.id.carno)).getText().toString());
        // The extra cost is 100, the part above the day's 300, which brings the total to 400.
        assertEquals("100", ((TextView) row(items, 0).findViewById(R.id.outcost)).getText().toString());
        assertEquals("￥400", ((TextView) row(items, 0).findViewById(R.id.totalcost)).getText().toString());
    }
}
