package com.obvoto.careasy.apply;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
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
import com.obvoto.careasy.activity.applycar.SelectCarTypeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;


/** Helpers of the apply tests: the apply screen from the main screen, dropdown picks, the stored applications. */
public abstract class ApplyTestBase extends AppTestBase {

    /** The apply screen's controller (to pause and resume it around screens it opens). */
    protected static ActivityController<ApplyCarMainActivity> applyScreen;

    /** Signs in and opens 申请用车 from the main screen. */
    protected static ApplyCarMainActivity openApplyScreen(String user) {
        LoginActivity login = signIn(user, "123456");
        MainTabActivity main = next(login, MainTabActivity.class);
        idle();
        main.findViewById(R.id.carapplyrelayout).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        applyScreen = Robolectric.buildActivity(ApplyCarMainActivity.class, intent).setup();
        return applyScreen.get();
    }

    /** The page of the given fragment class, once its view exists. */
    protected static <T extends Fragment> T page(ApplyCarMainActivity screen, Class<T> cls) {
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

    /**
     * In the car type picker the form opened: adds the first offered type to the own list, ticks it there and
     * confirms. Returns the picker (its result is what the form gets back).
     */
    protected static Activity pickFirstCarType(Activity asker) {
        ActivityController<MySelectCarTypePagerActivity> myTypes = started(asker, MySelectCarTypePagerActivity.class);
        action(myTypes.get(), R.id.btn_add).performClick();
        SelectCarTypeActivity allTypes = started(myTypes.get(), SelectCarTypeActivity.class).get();
        tickFirst(allTypes, R.id.lv_car_type_select);
        action(allTypes, R.id.btn_add).performClick();
        myTypes.pause().resume();
        tickFirst(myTypes.get(), R.id.lv_car_type_select);
        myTypes.get().findViewById(R.id.btn_confrim).performClick();
        return myTypes.get();
    }

    protected static List<Map<String, String>> applies() {
        return server.store.table("applies");
    }
}
