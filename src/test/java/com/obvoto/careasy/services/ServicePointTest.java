/*
 * Checks the service-point screens end to end against the test server that DispatchTestBase
 * provides. The first test signs in, searches the list, opens one point and follows the started
 * intent into its detail screen. The second test seeds the server store with extra points and
 * cars, then walks from the main screen's dispatch grid into the list. There it checks that a
 * second page loads and that the detail's car tab filters by the status the spinner picks. Store
 * changes are made before the screens that read them are built.
 */
package com.obvoto.careasy.services;

import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.ServicePointActivity;
import com.obvoto.careasy.activity.ServicePointDetailActivity;
import com.obvoto.careasy.bean.ServicePointBean;
import com.obvoto.careasy.dispatch.DispatchTestBase;
import com.obvoto.careasy.fragment.SPointCarSatutsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ServicePointTest extends DispatchTestBase {

    @Test
    public void listSearchAndOpenAServicePoint() {
        signIn("wangwu", "123456");
        ServicePointActivity screen = Robolectric.buildActivity(ServicePointActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_common);
        // The unfiltered list for this account holds four points once the first load has filled
        // the adapter.
        waitFor(() -> list.getAdapter().getCount() == 4);

        ((AutoCompleteTextView) screen.findViewById(R.id.query)).setText("包河");
        screen.findViewById(R.id.search).performClick();
        // Searching "包河" narrows the list to two rows, and row 1 is the point checked next.
        waitFor(() -> list.getAdapter().getCount() == 2);
        ServicePointBean point = (ServicePointBean) list.getAdapter().getItem(1);
        assertEquals("包河服务网点", point.getStationname());

        // Clicking row 1 starts the detail screen with the point's id "502" and its name as the
        // title extra.
        list.performItemClick(null, 1, 1);
        android.content.Intent detail = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ServicePointDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("502", detail.getStringExtra("id"));
        assertEquals("包河服务网点", detail.getStringExtra("titlename"));

        // The detail's car tab shows the point's free cars and their count.
        server.store.find("cars", "id", "201").put("stationid", "502");
        ServicePointDetailActivity shown = Robolectric.buildActivity(ServicePointDetailActivity.class, detail).setup().get();
        // carnum is null-checked because the car tab's views may not exist until the detail screen
        // has loaded it.
        waitFor(() -> shown.findViewById(R.id.carnum) != null
                && "1".equals(((android.widget.TextView) shown.findViewById(R.id.carnum)).getText().toString()));
    }

    @Test
    public void theLeaderPagesTheCentresPointsAndAPointsCarTabFollowsTheChosenStatus() {
        // Nine more points, named 网点4 to 网点12, are added under organ 2, so the list runs past one
        // page: the first load shows 10 rows and onLoad brings the total to 12.
        for (int i = 4; i <= 12; i++) {
            Map<String, String> p = new HashMap<String, String>();
            p.put("stationname", "网点" + i);
            p.put("organid", "2");
            server.store.insert("servicepoints", p);
        }
        String[] plates = {"皖A12345", "皖A23456", "皖A34567"};
        String[] states = {"free", "standby", "waitjiaoche"};
        // Each of the three plates is moved to point 501 with a different status, so each status
        // choice matches exactly one car.
        for (int i = 0; i < 3; i++) {
            server.store.find("cars", "carno", plates[i]).put("stationid", "501");
            server.store.find("cars", "carno", plates[i]).put("status", states[i]);
        }
        MainTabActivity main = next(signIn("lisi", "123456"), MainTabActivity.class);
        main.findViewById(R.id.rb_diaodu).performClick();
        waitFor(() -> main.findViewById(R.id.GridView1) != null && ((GridView) main.findViewById(R.id.GridView1)).getAdapter() != null);
        ((GridView) main.findViewById(R.id.GridView1)).performItemClick(null, 5, 5);
        idle();
        ServicePointActivity screen = next(main, ServicePointActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_common);
        waitFor(() -> rows(list) == 10);
        // Calls the list's load-more handler directly, in place of scrolling to the footer.
        screen.onLoad();
        waitFor(() -> rows(list) == 12);

        list.performItemClick(null, 1, 1);
        ServicePointDetailActivity detail = next(screen, ServicePointDetailActivity.class);
        SPointCarSatutsFragment cars = fragment(detail, SPointCarSatutsFragment.class);
        ListView carList = (ListView) cars.getView().findViewById(R.id.lv_common);
        for (int i = 0; i < 3; i++) {
            // Spinner index i must map to states[i]; for example, index 0 ("free") must leave only
            // 皖A12345 in the car list.
            select((Spinner) cars.getView().findViewById(R.id.spcarstatus), i);
            // Copied into a local so the lambda below can capture it.
            String plate = plates[i];
            waitFor(() -> rows(carList) == 1 && plate.equals(((TextView) row(carList, 0).findViewById(R.id.tv_car_no)).getText().toString()));
        }
    }
}
