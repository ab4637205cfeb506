package com.obvoto.careasy.fees;

import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.DriverJiFenActivity;
import com.obvoto.careasy.activity.JifenRoleActivity;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.MyJifenActivity;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class PointsTest extends AppTestBase {

    private static void finishedTaskOfZhaoliu() {
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("userid", "101");
        a.put("sn", "SQ1");
        a.put("status", "success");
        server.store.insert("applies", a);
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("driverid", "104");
        server.store.insert("paiches", p);
        Map<String, String> e = new LinkedHashMap<String, String>();
        e.put("applyid", a.get("id"));
        e.put("jifen", "5");
        server.store.insert("evaluations", e);
    }

    @Test
    public void driverGetsPointsForAFinishedTaskAndItsEvaluation() {
        finishedTaskOfZhaoliu();
        MainTabActivity main = next(signIn("zhaoliu", "123456"), MainTabActivity.class);
        main.findViewById(R.id.myjifen).performClick();
        MyJifenActivity screen = next(main, MyJifenActivity.class);
        waitFor(() -> "20".equals(((TextView) screen.findViewById(R.id.jifen_total)).getText().toString()));
        ListView list = (ListView) screen.findViewById(R.id.elv_jifen);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, server.store.where("jifenlog", "userid", "104").size());

        screen.findViewById(R.id.linear_jifenguize).performClick();
        next(screen, JifenRoleActivity.class);
    }

    @Test
    public void driverPointsScreenShowsTheSameTotalAndOpensTheRules() {
        finishedTaskOfZhaoliu();
        signIn("zhaoliu", "123456");
        DriverJiFenActivity screen = org.robolectric.Robolectric.buildActivity(DriverJiFenActivity.class).setup().get();
        waitFor(() -> "20".equals(((TextView) screen.findViewById(R.id.jifen)).getText().toString()));
        screen.findViewById(R.id.jifenguize).performClick();
        next(screen, JifenRoleActivity.class);
    }
}
