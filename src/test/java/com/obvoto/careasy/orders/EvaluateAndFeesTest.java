package com.obvoto.careasy.orders;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.myorder.CarServiceEvaActivity;
import com.obvoto.careasy.activity.myorder.CarStatusCompleteActivity;
import com.obvoto.careasy.activity.myorder.CarTraceListActivity;
import com.obvoto.careasy.activity.myorder.CarUseRecordActivity;
import com.obvoto.careasy.activity.myorder.FeeDetailActivity;
import com.obvoto.careasy.fragment.myorder.CarUseRecordCompleteFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A finished order: evaluating it, its cost items and its track. */
public class EvaluateAndFeesTest extends OrdersTestBase {

    private static CarUseRecordActivity orders;

    private static ListView completed(Map<String, String> order) {
        order.put("endtime", "2026-12-20 12:00");
        order.put("carnos", "皖A12345");
        order.put("totalcost", "320");
        MainTabActivity main = mainScreen("zhangsan");
        main.findViewById(R.id.carrecordrelayout).performClick();
        orders = next(main, CarUseRecordActivity.class);
        ListView list = (ListView) tab(orders, 3, CarUseRecordCompleteFragment.class).getView().findViewById(R.id.elv_check);
        waitFor(() -> rows(list) == 1);
        return list;
    }

    @Test
    public void anEvaluationIsStoredAndShownAgain() {
        Map<String, String> order = apply("101", "success", "省立医院");
        ListView list = completed(order);
        row(list, 0).findViewById(R.id.layoutEva).performClick();
        CarServiceEvaActivity eva = next(orders, CarServiceEvaActivity.class);
        idle();
        ((RadioGroup) eva.findViewById(R.id.radiogroup)).check(R.id.general);
        ((EditText) eva.findViewById(R.id.evacontent)).setText("司机很准时");
        eva.findViewById(R.id.submit).performClick();
        waitFor(() -> "评价成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Map<String, String> stored = server.store.find("evaluations", "applyid", order.get("id"));
        assertEquals("0", stored.get("jifen"));
        assertEquals("司机很准时", stored.get("content"));

        row(list, 0).findViewById(R.id.layoutEva).performClick();
        CarServiceEvaActivity again = next(orders, CarServiceEvaActivity.class);
        ListView history = (ListView) again.findViewById(R.id.evallistView);
        waitFor(() -> rows(history) == 1);
        assertEquals("司机很准时", ((TextView) row(history, 0).findViewById(R.id.fromcontent)).getText().toString());
        assertEquals("追加评价", ((TextView) again.findViewById(R.id.submit)).getText().toString());
    }

    @Test
    public void costItemsAndTheTrackOfTheOrdersCar() {
        Map<String, String> order = apply("101", "success", "省立医院");
        Map<String, String> cost = new LinkedHashMap<String, String>();
        cost.put("applyid", order.get("id"));
        cost.put("carno", "皖A12345");
        cost.put("totalcost", "320");
        cost.put("totalmile", "86");
        server.store.insert("costs", cost);
        Map<String, String> task = new LinkedHashMap<String, String>();
        task.put("applyid", order.get("id"));
        task.put("carno", "皖A12345");
        server.store.insert("paiches", task);
        for (String[] p : new String[][]{{"31.86", "117.28"}, {"31.87", "117.30"}}) {
            Map<String, String> point = new LinkedHashMap<String, String>();
            point.put("taskid", task.get("id"));
            point.put("latitude", p[0]);
            point.put("longitude", p[1]);
            point.put("time", "2026-12-20 10:00");
            server.store.insert("positions_trace", point);
        }
        ListView list = completed(order);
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
    }
}
