package com.obvoto.careasy.maint;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.weibao.activity.WeiBaoModifyOrderActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoOrderFragmentActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoShenHeDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Maintenance module (weibao): a new application is opened from the order list and edited. */
public class WeiBaoEditTest extends AppTestBase {

    @Test
    public void newApplicationEditedFromDetail() {
        server.store.table("sessions").add(Collections.singletonMap("userid", "101"));
        WeiBaoOrderFragmentActivity orders = Robolectric.buildActivity(WeiBaoOrderFragmentActivity.class).setup().get();
        waitFor(() -> {
            idle();
            ListView list = (ListView) orders.findViewById(R.id.elv_check);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 5;
        });
        ListView list = (ListView) orders.findViewById(R.id.elv_check);
        list.getAdapter().getView(1, null, list).performClick();
        WeiBaoShenHeDetailActivity detail = next(orders, WeiBaoShenHeDetailActivity.class);
        waitFor(() -> "皖A8M001".contentEquals(((TextView) detail.findViewById(R.id.tv_carno)).getText()));

        detail.findViewById(R.id.modify).performClick();
        WeiBaoModifyOrderActivity edit = next(detail, WeiBaoModifyOrderActivity.class);
        waitFor(() -> "86500".contentEquals(((EditText) edit.findViewById(R.id.ed_mile)).getText()));
        ((EditText) edit.findViewById(R.id.ed_mile)).setText("87000");
        ((EditText) edit.findViewById(R.id.ed_beizhu)).setText("顺便检查刹车");
        edit.findViewById(R.id.submit).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.submit_dialog).performClick();
        waitFor(edit::isFinishing);

        Map<String, String> a = server.store.find("weibao_applies", "id", "671");
        assertEquals("87000", a.get("mile"));
        assertEquals("顺便检查刹车", a.get("repairNote"));
        assertEquals("小保养", a.get("maintainContent"));
        assertEquals("合肥庐阳汽车维修厂", server.store.where("weibao_orders", "applyId", "671").get(0).get("repairOrganName"));
    }
}
