/*
 * Covers the older order screens. CarCompleteStatusActivity is started with a completed
 * application's id, sn, places, fee and a CarInfor, while CarUseRecordDealFragment and
 * CarUseRecordWaitRunFragment are hosted in a bare FragmentActivity by show. The tests seed
 * applications of user 101 in several states plus one of user 102, then wait for the ListView
 * records to load. Paging is checked with onLoadMore. For the under-way tab, setUserVisibleHint
 * starts the load and, when toggled, reloads it.
 */
package com.obvoto.careasy.orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.CarCompleteStatusActivity;
import com.obvoto.careasy.fragment.CarUseRecordDealFragment;
import com.obvoto.careasy.fragment.CarUseRecordWaitRunFragment;
import com.obvoto.careasy.model.CarInfor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The older order screens: a completed order's detail and the "being handled" / "under way" record tabs. */
public class OlderOrderScreensTest extends OrdersTestBase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Rows of an XListView (its header and footer left out). */
    private static int records(ListView list) {
        return rows(list) - list.getFooterViewsCount();
    }

    /**
     * commitNow runs the transaction synchronously, so the fragment's view exists when show reads
     * the list from it.
     */
    private static ListView show(Fragment tab) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return (ListView) tab.getView().findViewById(R.id.faliedlistView);
    }

    @Test
    public void completeStatusShowsTheOrderItsPlacesAndProgress() {
        signIn("zhangsan", "123456");
        Map<String, String> a = apply("101", "success", "市政府");
        // The carStatus extra carries a CarInfor whose fields are set through setSeatCount and
        // setRemark.
        CarInfor car = new CarInfor("", "5");
        car.setSeatCount("张三");
        car.setRemark("13800000004");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarCompleteStatusActivity.class)
                .putExtra("applyId", a.get("id")).putExtra("idenNo", a.get("sn")).putExtra("flag", true)
                .putExtra("startpoint", "117.2946|31.7995").putExtra("downlocation", "合肥站")
                .putExtra("starttime", "2026-12-20 09:00").putExtra("feemoney", "120").putExtra("carStatus", car);
        CarCompleteStatusActivity screen = Robolectric.buildActivity(CarCompleteStatusActivity.class, intent).setup().get();
        ListView progress = (ListView) screen.findViewById(R.id.listView);
        // The wait covers both the four progress rows and uplocation, because the pickup text
        // arrives later than the other fields. The last progress row is the final approval.
        waitFor(() -> rows(progress) == 4 && text(screen.getWindow().getDecorView(), R.id.uplocation).contains("南二环路"));
        assertEquals("交车审核通过", text(row(progress, 3), R.id.poi_status));
        assertEquals("合肥站", text(screen.getWindow().getDecorView(), R.id.downlocation));
        assertEquals(a.get("sn"), text(screen.getWindow().getDecorView(), R.id.applyno));
        assertEquals("120", text(screen.getWindow().getDecorView(), R.id.money));
        // With flag true and a fee given, the fee detail layout is visible and shows "120".
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutfeedetail).getVisibility());
    }

    @Test
    public void dealTabListsMyApplicationsNotYetDispatchedPagedByTen() {
        // Eleven applications of user 101 are not yet dispatched, so the first page holds ten and
        // onLoadMore brings the eleventh. The dispatched one and user 102's stay out.
        signIn("zhangsan", "123456");
        for (int i = 1; i <= 10; i++) {
            apply("101", "waitconfirm", "上车点" + i);
        }
        apply("101", "waitpaiche", "市政府");
        apply("101", "waitjiaoche", "已派车");
        apply("102", "waitconfirm", "别人的申请");
        CarUseRecordDealFragment deal = new CarUseRecordDealFragment();
        Bundle args = new Bundle();
        args.putString("organid", "1");
        args.putString("userid", "101");
        deal.setArguments(args);
        ListView list = show(deal);
        waitFor(() -> records(list) == 10);
        assertEquals("上车点10", text(row(list, 1), R.id.uplocation));
        deal.onLoadMore();
        waitFor(() -> records(list) == 11);
        assertEquals("上车点1", text(row(list, 10), R.id.uplocation));
    }

    @Test
    public void waitRunTabListsMyApplicationsUnderWayOnceShown() {
        signIn("zhangsan", "123456");
        apply("101", "waitconfirm", "未审核");
        apply("101", "waitjiaoche", "已派车");
        CarUseRecordWaitRunFragment run = new CarUseRecordWaitRunFragment();
        ListView list = show(run);
        // The tab loads only once it is marked visible. Of the two applications, only the
        // waitjiaoche one is listed.
        run.setUserVisibleHint(true);
        waitFor(() -> records(list) == 1);
        assertEquals("已派车", text(row(list, 0), R.id.uplocation));
    }

    @Test
    public void waitRunTabShowsEachRecordOnceAfterComingBack() {
        signIn("zhangsan", "123456");
        for (int i = 1; i <= 11; i++) {
            apply("101", "waitjiaoche", "已派车" + i);
        }
        CarUseRecordWaitRunFragment run = new CarUseRecordWaitRunFragment();
        ListView list = show(run);
        run.setUserVisibleHint(true);
        waitFor(() -> records(list) == 10);
        run.onLoadMore();
        waitFor(() -> records(list) == 11);
        // Hiding and showing the tab again reloads it. The test waits until the count leaves 11
        // and then expects exactly 10, so the reload starts again from page one instead of
        // appending the same records twice.
        run.setUserVisibleHint(false);
        run.setUserVisibleHint(true);
        waitFor(() -> records(list) != 11);
        assertEquals(10, records(list));
    }
}
