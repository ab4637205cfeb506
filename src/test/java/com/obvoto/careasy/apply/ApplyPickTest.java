package com.obvoto.careasy.apply;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.GridView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.activity.applycar.SelectCarTypeActivity;
import com.obvoto.careasy.activity.applycar.SelectDriverActivity;
import com.obvoto.careasy.dao.CarTypeSelectDao;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCityCarFragment;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;

public class ApplyPickTest extends ApplyTestBase {

    /** Hands the picker's result back to the form that asked for it (request codes as the form uses them). */
    private static void giveBack(android.support.v4.app.Fragment form, int requestCode, Activity picker) {
        ShadowActivity p = Shadows.shadowOf(picker);
        form.onActivityResult(requestCode, p.getResultCode(), p.getResultIntent());
        idle();
    }

    @Test
    public void carTypesAndDriversArePickedSavedAndBroughtBackToTheForm() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(1).performClick();
        idle();
        ApplyCityCarFragment form = page(screen, ApplyCityCarFragment.class);
        View v = form.getView();

        // car types: the own list is empty, so add from the service centre's types, then tick and confirm
        v.findViewById(R.id.selectcartype).performClick();
        Activity picker = pickFirstCarType(screen);
        assertEquals(1, new CarTypeSelectDao(screen).getMySelectCarList("2", "101").size());
        giveBack(form, 0, picker);
        assertEquals(1, ((GridView) v.findViewById(R.id.carTypegridView)).getAdapter().getCount());

        // drivers: the same way through the own driver list
        v.findViewById(R.id.selectdriver).performClick();
        ActivityController<MySelectDriverActivity> myDrivers = started(screen, MySelectDriverActivity.class);
        action(myDrivers.get(), R.id.btn_add).performClick();
        SelectDriverActivity allDrivers = started(myDrivers.get(), SelectDriverActivity.class).get();
        ListView drivers = (ListView) allDrivers.findViewById(R.id.driverlistView);
        waitFor(() -> drivers.getAdapter() != null && drivers.getAdapter().getCount() > 0);
        drivers.getAdapter().getView(0, null, drivers).findViewById(R.id.selectdriver).performClick();
        action(allDrivers, R.id.btn_add).performClick();
        myDrivers.pause().resume();
        ListView mine = (ListView) myDrivers.get().findViewById(R.id.driverlistView);
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.selectdriver).performClick();
        myDrivers.get().findViewById(R.id.dialogSubmit).performClick();
        giveBack(form, 1, myDrivers.get());
        assertEquals(1, ((GridView) v.findViewById(R.id.drivergridView)).getAdapter().getCount());
    }
}
