/*
 * Checks the car type and driver pickers opened from the 市内用车 page. The first test goes through
 * the own list, adds from the full list, confirms, and checks that the choice is saved locally and
 * shown in the form's grids. The second checks that ticking the same type twice still counts it
 * once.
 */
package com.obvoto.careasy.apply;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.SelectCarTypeActivity;
import com.obvoto.careasy.dao.CarTypeSelectDao;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityCarFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApplyPickTest extends ApplyTestBase {

    @Test
    public void carTypesAndDriversArePickedSavedAndBroughtBackToTheForm() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(1).performClick();
        idle();
        View v = page(screen, ApplyCityCarFragment.class).getView();

        // car types: the own list is empty, so add from the service centre's types, then tick and confirm
        v.findViewById(R.id.selectcartype).performClick();
        // pickFirstCarType adds the first type to the own list and ticks and confirms it there;
        // the local database row is checked before the result is handed back.
        Activity picker = pickFirstCarType(screen);
        assertEquals(1, new CarTypeSelectDao(screen).getMySelectCarList("2", "101").size());
        giveBack(screen, picker);
        // After giveBack, the form's grid holds just the one type.
        assertEquals(1, ((GridView) v.findViewById(R.id.carTypegridView)).getAdapter().getCount());

        // drivers: the same way through the own driver list
        v.findViewById(R.id.selectdriver).performClick();
        giveBack(screen, pickFirstDriver(screen));
        assertEquals(1, ((GridView) v.findViewById(R.id.drivergridView)).getAdapter().getCount());
    }

    @Test
    public void aTypeTickedByItsBoxStaysTickedAndCountsOnce() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(1).performClick();
        idle();
        page(screen, ApplyCityCarFragment.class).getView().findViewById(R.id.selectcartype).performClick();
        // The pickers are built from the intents each screen started, one level at a time: the own
        // list first, then the full list opened by its add button.
        Activity mine = started(screen, MySelectCarTypePagerActivity.class).get();
        action(mine, R.id.btn_add).performClick();
        Activity all = started(mine, SelectCarTypeActivity.class).get();
        tickFirst(all, R.id.lv_car_type_select);
        ListView list = (ListView) all.findViewById(R.id.lv_car_type_select);
        // getView builds a new row from the adapter, so the ticked state checked here comes from
        // the adapter's data, not from the row that was ticked.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_select)).isChecked());
        tickFirst(all, R.id.lv_car_type_select);
        // Ticking the first row a second time must not add it again: the add button's count stays
        // at one.
        assertEquals("确定(1)", ((TextView) action(all, R.id.btn_add)).getText().toString());
    }
}
