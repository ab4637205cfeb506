package com.obvoto.careasy.privatetrip;

import android.content.Intent;
import android.widget.ListView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.privateapplycar.ZijiaChooseShopNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Self-drive: the districts of the chosen city, and the stores the server holds in a district. */
public class SelfDriveStoreTest extends PrivateTestBase {

    @Test
    public void aStoreOfTheFirstDistrictIsChosen() {
        ZijiaChooseShopNewActivity shops = Robolectric.buildActivity(ZijiaChooseShopNewActivity.class,
                new Intent().putExtra("cityId", "340100")).setup().get();
        assertEquals(2, ((ListView) shops.findViewById(R.id.district)).getCount());
        ListView stores = (ListView) shops.findViewById(R.id.shop);
        waitFor(() -> stores.getCount() == 1);
        stores.performItemClick(null, 0, 0);
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent chosen = sent.get(sent.size() - 1);
        assertEquals("getReturnStore", chosen.getAction());
        assertEquals("蜀山门店", chosen.getStringExtra("Name"));
    }
}
