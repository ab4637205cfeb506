package com.obvoto.careasy.dispatch;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.diaobo.DiaoboManagerActivity;
import com.obvoto.careasy.fragment.diaobo.ReceiverDiaoboNotConfirmFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class TransferTest extends DispatchTestBase {

    @Test
    public void receivingUnitSeesTheRequestWaitingAndRefusesIt() {
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("fromorgan", "2");
        d.put("toorgan", "1");
        d.put("time", "2030-01-02 09:00");
        d.put("location", "合肥南站");
        d.put("cartype", "轿车");
        d.put("cartypenum", "1");
        d.put("status", "0");
        server.store.insert("diaobos", d);
        d.put("diaobono", "DB" + d.get("id"));
        signIn("lisi", "123456");
        DiaoboManagerActivity screen = Robolectric.buildActivity(DiaoboManagerActivity.class,
                new Intent().putExtra("titlename", "调拨管理")).setup().get();
        waitFor(() -> fragment(screen, ReceiverDiaoboNotConfirmFragment.class) != null
                && fragment(screen, ReceiverDiaoboNotConfirmFragment.class).getView() != null);
        ListView waiting = (ListView) fragment(screen, ReceiverDiaoboNotConfirmFragment.class).getView().findViewById(R.id.elv_check);
        waitFor(() -> rows(waiting) == 1);
        assertEquals(d.get("diaobono"), ((TextView) row(waiting, 0).findViewById(R.id.diaobono)).getText().toString());
        assertEquals("合肥市公务用车服务中心", ((TextView) row(waiting, 0).findViewById(R.id.rentcompany)).getText().toString());

        row(waiting, 0).findViewById(R.id.jujue).performClick();
        clickInDialog(screen.getString(R.string.dialog_ok));
        waitFor(() -> "2".equals(d.get("status")));
    }
}
