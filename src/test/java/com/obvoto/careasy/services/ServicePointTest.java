package com.obvoto.careasy.services;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.ServicePointActivity;
import com.obvoto.careasy.activity.ServicePointDetailActivity;
import com.obvoto.careasy.bean.ServicePointBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ServicePointTest extends AppTestBase {

    @Test
    public void listSearchAndOpenAServicePoint() {
        signIn("wangwu", "123456");
        ServicePointActivity screen = Robolectric.buildActivity(ServicePointActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_common);
        waitFor(() -> list.getAdapter().getCount() == 4);

        ((AutoCompleteTextView) screen.findViewById(R.id.query)).setText("包河");
        screen.findViewById(R.id.search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        ServicePointBean point = (ServicePointBean) list.getAdapter().getItem(1);
        assertEquals("包河服务网点", point.getStationname());

        list.performItemClick(null, 1, 1);
        android.content.Intent detail = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ServicePointDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("502", detail.getStringExtra("id"));
        assertEquals("包河服务网点", detail.getStringExtra("titlename"));

        // The detail's car tab shows the point's free cars and their count.
        server.store.find("cars", "id", "201").put("stationid", "502");
        ServicePointDetailActivity shown = Robolectric.buildActivity(ServicePointDetailActivity.class, detail).setup().get();
        waitFor(() -> shown.findViewById(R.id.carnum) != null
                && "1".equals(((android.widget.TextView) shown.findViewById(R.id.carnum)).getText().toString()));
    }
}
