package com.obvoto.careasy.fees;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.myfee.JiesuanDetailActivity;
import com.obvoto.careasy.activity.myfee.Jisuanactivity;
import com.obvoto.careasy.activity.myfee.MyFeeMainActivity;
import com.obvoto.careasy.fragment.myfee.CarInCostFragment;
import com.obvoto.careasy.fragment.myfee.JiesuanLeaCompanyFragment;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FeeTest extends AppTestBase {

    /** A finished order of zhangsan (unit 1) sent to an organ, with one cost row per "carno:mile:cost". */
    static Map<String, String> finishedOrder(String organid, String... costs) {
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("userid", "101");
        a.put("organid", organid);
        a.put("status", "success");
        a.put("useperson", "张三");
        a.put("jiaochetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        server.store.insert("applies", a);
        a.put("sn", "SQ" + a.get("id"));
        for (String c : costs) {
            String[] f = c.split(":");
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("applyid", a.get("id"));
            row.put("carno", f[0]);
            row.put("totalmile", f[1]);
            row.put("totalcost", f[2]);
            server.store.insert("costs", row);
        }
        return a;
    }

    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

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
        main.findViewById(R.id.carcostrelayout).performClick();
        return next(main, MyFeeMainActivity.class);
    }

    @Test
    public void unitCostsOfThePeriodAndAnOrdersFeeRows() {
        finishedOrder("2", "皖A12345:30:120.5", "皖A23456:20:80");
        finishedOrder("3", "皖A34567:50:300");
        MyFeeMainActivity screen = openMyFee();
        waitFor(() -> fragment(screen, CarInCostFragment.class) != null);
        android.view.View inUnit = fragment(screen, CarInCostFragment.class).getView();
        waitFor(() -> text(inUnit, R.id.costofweek).equals("200.5元"));
        ListView list = (ListView) inUnit.findViewById(R.id.elv_fee);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        JiesuanDetailActivity detail = next(screen, JiesuanDetailActivity.class);
        ListView rows = (ListView) detail.findViewById(R.id.elv_jiesuandetail);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("200.5元", text(detail.getWindow().getDecorView(), R.id.totalmoney));
    }

    @Test
    public void settlementWithALeasingCompany() {
        finishedOrder("2", "皖A12345:30:120.5");
        Map<String, String> rent = finishedOrder("3", "皖A34567:50:300", "皖A34567:10:45.5");
        MyFeeMainActivity screen = openMyFee();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> fragment(screen, JiesuanLeaCompanyFragment.class) != null);
        android.view.View companies = fragment(screen, JiesuanLeaCompanyFragment.class).getView();
        ListView list = (ListView) companies.findViewById(R.id.elv_fee);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("345.5元", text(companies, R.id.costofweek));

        list.performItemClick(null, 1, 1);
        Jisuanactivity company = next(screen, Jisuanactivity.class);
        ListView orders = (ListView) company.findViewById(R.id.elv_fee);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        orders.performItemClick(null, 1, 1);
        JiesuanDetailActivity detail = next(company, JiesuanDetailActivity.class);
        assertEquals(rent.get("sn"), text(detail.getWindow().getDecorView(), R.id.applyno));
        ListView rows = (ListView) detail.findViewById(R.id.elv_jiesuandetail);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
    }

    @Test
    public void carCostScreenShowsTheSameUnitTotal() {
        finishedOrder("2", "皖A12345:30:120.5", "皖A23456:20:80");
        signIn("zhangsan", "123456");
        com.obvoto.careasy.activity.CarCostActivity screen = org.robolectric.Robolectric.buildActivity(
                com.obvoto.careasy.activity.CarCostActivity.class).setup().get();
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof CarInCostFragment && f.getView() != null) {
                    return text(f.getView(), R.id.costofweek).equals("200.5元");
                }
            }
            return false;
        });
    }

    @Test
    public void leasingCompanyCostScreenListsTheCompanyAndOpensItsSettlement() {
        finishedOrder("3", "皖A34567:50:300", "皖A34567:10:45.5");
        signIn("zhangsan", "123456");
        com.obvoto.careasy.activity.JiesuanLeaCompanyActivity screen = org.robolectric.Robolectric.buildActivity(
                com.obvoto.careasy.activity.JiesuanLeaCompanyActivity.class).setup().get();
        android.view.View root = screen.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.costofweek).equals("345.5元"));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Jisuanactivity company = next(screen, Jisuanactivity.class);
        assertEquals("3", company.getIntent().getStringExtra("companyid"));
    }
}
