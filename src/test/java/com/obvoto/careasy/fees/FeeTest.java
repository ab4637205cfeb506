/*
 * Drives the fee screens against the test backend. Each test first creates finished orders through
 * the inherited order helpers, then signs in as user 101 and opens a fee screen, either from the
 * main tab or by building the activity directly. The static order builders here are also used by
 * the year summary test, so their figures (810 for the unit order, 800 for the leasing one) have
 * to stay in step with the assertions there. Screens load asynchronously, so most reads follow a
 * waitFor on a value from the same load.
 */
package com.obvoto.careasy.fees;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.myfee.JiesuanDetailActivity;
import com.obvoto.careasy.activity.myfee.Jisuanactivity;
import com.obvoto.careasy.activity.myfee.MyFeeMainActivity;
import com.obvoto.careasy.fragment.myfee.CarInCostFragment;
import com.obvoto.careasy.fragment.myfee.JiesuanLeaCompanyFragment;
import com.obvoto.careasy.orders.OrdersTestBase;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FeeTest extends OrdersTestBase {

    /**
     * A finished order of zhangsan (unit 1) sent to an organ: approved, the cars sent with their prices,
     * discounts and start readings ("|"-joined as the dispatch screen sends them), run and handed over
     * at the end readings.
     */
    static Map<String, String> finishedOrder(String organid, String cars, String drivers, String bills, String discounts,
            String startwatches, String... endwatches) {
        // The steps must run in this order, since each one acts on the order the step before
        // produced: submit by user 101, approve as user 102, dispatch, then hand over. The
        // returned map carries the order's id and sn for later lookups.
        Map<String, String> a = submit("101", organid, "省政府");
        post("/mobileApply/agreeApply", "id", a.get("id"), "userid", "102");
        dispatch(a, cars, drivers, bills, discounts, startwatches);
        handOver(a, endwatches);
        return a;
    }

    /** To the service centre: 皖A12345 150 km (300 + 50 km × 2, less 10%: 360), 皖A23456 80 km (450). */
    static Map<String, String> unitOrder() {
        // Worked figures: 1150 − 1000 = 150 km, which is 50 km over the bill's first 100 at 2
        // each, so 300 + 100 = 400, and the 0.9 discount gives 360. Next, 2080 − 2000 = 80 km
        // stays within 100, and the discount of 1 keeps 450. Together they make the 810 the tests
        // expect.
        return finishedOrder("2", "201|202", "104|105", "100:300:2|100:450:3", "0.9|1", "1000|2000", "1150", "2080");
    }

    /** To the leasing company: 皖A34567, 60 km within the day's 100 km: 800. */
    static Map<String, String> rentOrder() {
        // 560 − 500 = 60 km stays under the bill's 100 km, so the fee stays at the 800 base.
        return finishedOrder("3", "203", "106", "100:800:5", "1", "500", "560");
    }

    /**
     * Throws ClassCastException if the id is not a TextView. The root may be a fragment's view or
     * a window's decor view.
     */
    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first fragment of the class that already has a view, or null. The null lets a
     * waitFor on it keep polling until the fragment is created and laid out. isInstance is false
     * for a null entry in the fragment list.
     */
    static <T extends Fragment> T fragment(MyFeeMainActivity screen, Class<T> cls) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private MyFeeMainActivity openMyFee() {
        MainTabActivity main = next(signIn("zhangsan", "123456"), MainTabActivity.class);
        // The main tab's fee tile is the route into MyFeeMainActivity; next then returns the
        // activity it started.
        main.findViewById(R.id.carcostrelayout).performClick();
        return next(main, MyFeeMainActivity.class);
    }

    @Test
    public void unitCostsOfThePeriodAndAnOrdersFeeRows() {
        unitOrder();
        rentOrder();
        MyFeeMainActivity screen = openMyFee();
        waitFor(() -> fragment(screen, CarInCostFragment.class) != null);
        android.view.View inUnit = fragment(screen, CarInCostFragment.class).getView();
        // The unit tab's period total is only the unit order's 810. The rent order's 800 is
        // settled on the leasing tab and does not appear here.
        waitFor(() -> text(inUnit, R.id.costofweek).equals("810元"));
        ListView list = (ListView) inUnit.findViewById(R.id.elv_fee);
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 opens the settlement detail of an order. The detail's 3 rows and its 810
        // total show it is the two-car unit order.
        list.performItemClick(null, 1, 1);
        JiesuanDetailActivity detail = next(screen, JiesuanDetailActivity.class);
        ListView rows = (ListView) detail.findViewById(R.id.elv_jiesuandetail);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("810元", text(detail.getWindow().getDecorView(), R.id.totalmoney));
    }

    @Test
    public void settlementWithALeasingCompany() {
        // A 30 km unit order (1030 − 1000, within 100 km) costs 300. This makes sure the leasing
        // tab's 800 counts the rent order alone.
        finishedOrder("2", "201", "104", "100:300:2", "1", "1000", "1030");
        Map<String, String> rent = rentOrder();
        MyFeeMainActivity screen = openMyFee();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the pager is the leasing-company tab, and its fragment only exists after the
        // switch, hence the wait.
        waitFor(() -> fragment(screen, JiesuanLeaCompanyFragment.class) != null);
        android.view.View companies = fragment(screen, JiesuanLeaCompanyFragment.class).getView();
        ListView list = (ListView) companies.findViewById(R.id.elv_fee);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("800元", text(companies, R.id.costofweek));

        // Position 1 opens the company's order list, and position 1 there opens the rent order's
        // detail. That detail is identified by the sn the order helper returned.
        list.performItemClick(null, 1, 1);
        Jisuanactivity company = next(screen, Jisuanactivity.class);
        ListView orders = (ListView) company.findViewById(R.id.elv_fee);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        orders.performItemClick(null, 1, 1);
        JiesuanDetailActivity detail = next(company, JiesuanDetailActivity.class);
        assertEquals(rent.get("sn"), text(detail.getWindow().getDecorView(), R.id.applyno));
        ListView rows = (ListView) detail.findViewById(R.id.elv_jiesuandetail);
        // The leasing order's detail has 2 rows, against 3 for the two-car unit order.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
    }

    @Test
    public void aPeriodWithoutCompaniesDropsTheRowsOfThePreviousOne() {
        Map<String, String> rent = rentOrder();
        MyFeeMainActivity screen = openMyFee();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> fragment(screen, JiesuanLeaCompanyFragment.class) != null);
        android.view.View companies = fragment(screen, JiesuanLeaCompanyFragment.class).getView();
        ListView list = (ListView) companies.findViewById(R.id.elv_fee);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // handed over long ago: the last month holds no company
        rent.put("jiaochetime", "2000-01-01 10:00");
        android.widget.Spinner period = (android.widget.Spinner) companies.findViewById(R.id.sptimespan);
        // Calls the spinner's listener directly with position 1, so the period changes without a
        // real selection event on the widget.
        period.getOnItemSelectedListener().onItemSelected(period, null, 1, 1);
        waitFor(() -> text(companies, R.id.costofweek).equals("0元"));
        // The total drops to 0 and the count falls from 2 to 1. Together these show the previous
        // period's company row was removed rather than left beside the empty result.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void carCostScreenShowsTheSameUnitTotal() {
        unitOrder();
        signIn("zhangsan", "123456");
        // Builds CarCostActivity directly after sign-in instead of reaching it from the main tab.
        // It hosts the same CarInCostFragment, so it must show the same 810.
        com.obvoto.careasy.activity.CarCostActivity screen = org.robolectric.Robolectric.buildActivity(
                com.obvoto.careasy.activity.CarCostActivity.class).setup().get();
        // The condition stays false until a CarInCostFragment has a view, so waitFor retries
        // instead of failing on a missing fragment.
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof CarInCostFragment && f.getView() != null) {
                    return text(f.getView(), R.id.costofweek).equals("810元");
                }
            }
            return false;
        });
    }

    @Test
    public void leasingCompanyCostScreenListsTheCompanyAndOpensItsSettlement() {
        rentOrder();
        signIn("zhangsan", "123456");
        com.obvoto.careasy.activity.JiesuanLeaCompanyActivity screen = org.robolectric.Robolectric.buildActivity(
                com.obvoto.careasy.activity.JiesuanLeaCompanyActivity.class).setup().get();
        android.view.View root = screen.getWindow().getDecorView();
        // 800 is the rent order's whole fee, and it is the only company in the list.
        waitFor(() -> text(root, R.id.costofweek).equals("800元"));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Jisuanactivity company = next(screen, Jisuanactivity.class);
        // The company id handed to the next screen is "3", the organ id the rent order was sent to
        // in rentOrder.
        assertEquals("3", company.getIntent().getStringExtra("companyid"));
    }
}
