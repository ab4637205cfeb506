package com.obvoto.careasy.apply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.activity.applycar.SelectCarTypeActivity;
import com.obvoto.careasy.activity.applycar.SelectDriverActivity;
import com.obvoto.careasy.activity.myorder.CarUseRecordActivity;
import com.obvoto.careasy.fragment.myorder.CarUseRecordWaitCheckFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Helpers of the apply tests: the apply screen from the main screen, dropdown picks, the stored applications. */
public abstract class ApplyTestBase extends AppTestBase {

    /** The apply screen's controller (to pause and resume it around screens it opens). */
    protected static ActivityController<ApplyCarMainActivity> applyScreen;

    /** The main screen the apply screen was opened from. */
    protected static MainTabActivity main;

    /** Signs in and opens 申请用车 from the main screen. */
    protected static ApplyCarMainActivity openApplyScreen(String user) {
        LoginActivity login = signIn(user, "123456");
        main = next(login, MainTabActivity.class);
        idle();
        main.findViewById(R.id.carapplyrelayout).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        applyScreen = Robolectric.buildActivity(ApplyCarMainActivity.class, intent).setup();
        return applyScreen.get();
    }

    /** The page of the given fragment class, once its view exists. */
    protected static <T extends Fragment> T page(FragmentActivity screen, Class<T> cls) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /** Taps a dropdown field (once its list has arrived) and picks the entry with the given text. */
    protected static void pick(View field, String entry) {
        waitFor(field::hasOnClickListeners);
        field.performClick();
        idle();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The date picker's broadcast, as it sends the picked time. */
    protected static void pickTime(String time) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.zkml.careasydriverapp.dateselectaction").putExtra("date", time));
        idle();
    }

    /**
     * Starts the activity the given one asked a result from, with its intent, once it is the last one started
     * (the started list is shared: the main screen that sign-in started may be the last until then).
     */
    protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivityForResult() != null && cls.getName()
                .equals(Shadows.shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, Shadows.shadowOf(from).peekNextStartedActivityForResult().intent).setup();
    }

    /** Ticks the first row of a picker list (row views come from its adapter). */
    protected static void tickFirst(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.cb_select)).setChecked(true);
        idle();
    }

    protected static View action(Activity screen, int id) {
        return screen.getActionBar().getCustomView().findViewById(id);
    }

    /** In the car type picker the form opened: adds the first offered type to the own list, ticks it there and confirms. */
    protected static Activity pickFirstCarType(Activity asker) {
        return pickFirst(asker, MySelectCarTypePagerActivity.class, SelectCarTypeActivity.class);
    }

    /**
     * In the own list the form opened (of the given class): adds the first entry the full list (of the given class)
     * offers, ticks it back in the own list and confirms. Returns the own list (its result is what the form gets back).
     */
    protected static Activity pickFirst(Activity asker, Class<? extends Activity> mine, Class<? extends Activity> all) {
        ActivityController<? extends Activity> myList = started(asker, mine);
        action(myList.get(), R.id.btn_add).performClick();
        Activity allList = started(myList.get(), all).get();
        tickFirst(allList, R.id.lv_car_type_select);
        action(allList, R.id.btn_add).performClick();
        myList.pause().resume();
        tickFirst(myList.get(), R.id.lv_car_type_select);
        myList.get().findViewById(R.id.btn_confrim).performClick();
        return myList.get();
    }

    /** The same through the driver lists the form opened. */
    protected static Activity pickFirstDriver(Activity asker) {
        ActivityController<MySelectDriverActivity> myDrivers = started(asker, MySelectDriverActivity.class);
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
        return myDrivers.get();
    }

    /** Hands the result the picker finished with to the screen (and so the page) that started it. */
    protected static void giveBack(Activity asker, Activity picker) {
        Shadows.shadowOf(asker).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        idle();
    }

    /** Opens my orders from the main screen; the given field of the first application waiting for approval. */
    protected static String firstOfMyOrders(int field) {
        main.findViewById(R.id.carrecordrelayout).performClick();
        CarUseRecordActivity orders = next(main, CarUseRecordActivity.class);
        ListView list = (ListView) page(orders, CarUseRecordWaitCheckFragment.class).getView().findViewById(R.id.elv_check);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(field)).getText().toString();
    }

    protected static List<Map<String, String>> applies() {
        return server.store.table("applies");
    }

    /**
     * Stores 张三's (user 101) waiting order of the car given as selectcar straight into the backend, as no screen
     * makes an order of single cars; more fields follow as name, value pairs.
     */
    protected static void storeOrderOfChosenCar(String sn, String organid, String selectcar, String... more) {
        Map<String, String> a = new LinkedHashMap<String, String>();
        String[] fields = {"sn", sn, "userid", "101", "organid", organid, "useperson", "张三", "usepersonphone", "13800000001",
                "startusetime", "2030-01-02 09:00", "renshu", "2", "days", "1天", "upplace", "合肥市政府", "downplace", "合肥南站",
                "reason", "公务接待", "selectcartype", "", "selectcar", selectcar, "status", "waitconfirm"};
        for (String[] pairs : new String[][] {fields, more}) {
            for (int i = 0; i < pairs.length; i += 2) {
                a.put(pairs[i], pairs[i + 1]);
            }
        }
        server.store.insert("applies", a);
    }

    /** Opens the edit screen with the extras given as name, value pairs, once it shows the stored order's drop-off place. */
    protected static <T extends Activity> T editScreenOfStoredOrder(Class<T> screen, String... extras) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            open.putExtra(extras[i], extras[i + 1]);
        }
        T form = Robolectric.buildActivity(screen, open).setup().get();
        TextView down = (TextView) form.findViewById(R.id.down_location);
        waitFor(() -> "合肥南站".equals(down.getText().toString()));
        return form;
    }

    /** Submits the edit form unchanged: the dialog shows the plate, and the order goes back as that car with flag "0". */
    protected static void assertEditSendsTheCar(Activity form, String plate, String selectcartype) {
        form.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(plate, ((TextView) confirm.findViewById(R.id.userselectcar_dialog)).getText().toString());
        confirm.findViewById(R.id.submit_dialog).performClick();
        waitFor(() -> selectcartype.equals(applies().get(0).get("selectcartype")));
        assertEquals("0", applies().get(0).get("flag"));
    }
}
