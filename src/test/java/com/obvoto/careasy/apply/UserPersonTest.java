/*
 * Drives the pickers for applicants and passengers, checking what each screen hands back to its
 * caller. SelectApplyerActivity is tested both by browsing departments and by a name search that
 * passes through SearchApplyerActivity. ApplyCarUserPersonActivity is opened through its static
 * start with a callback, and an outside passenger is added there. SelcetConstantActivity returns
 * the ticked contacts. Results are read from the shadow's result code and intent, from the
 * callback, or from the server store.
 */
package com.obvoto.careasy.apply;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.SelcetConstantActivity;
import com.obvoto.careasy.activity.applycar.userperson.ApplyCarUserPersonActivity;
import com.obvoto.careasy.activity.applycar.userperson.SearchApplyerActivity;
import com.obvoto.careasy.activity.applycar.userperson.SelectApplyerActivity;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.bean.ConstantBean;
import com.obvoto.careasy.bean.UseCarPersonBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class UserPersonTest extends ApplyTestBase {

    /**
     * Waits until the adapter has a row at position, builds that row, and passes position as both
     * position and id to performItemClick; idle() then lets the item handler's queued work run.
     */
    private static void tap(ListView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void applyerIsChosenByBrowsingDepartments() {
        signIn("zhangsan", "123456");
        SelectApplyerActivity screen = Robolectric.buildActivity(SelectApplyerActivity.class).setup().get();
        android.widget.AdapterView<?> top = (android.widget.AdapterView<?>) screen.findViewById(R.id.lv_top_1ist);
        // Tapping middle row 1 makes the top list show two entries; clicking the first of them
        // cuts it back to one, so the top list tracks the path of departments opened.
        tap((ListView) screen.findViewById(R.id.lv_middle_1ist), 1);
        assertEquals(2, top.getAdapter().getCount());
        top.performItemClick(top.getAdapter().getView(0, null, top), 0, 0);
        idle();
        assertEquals(1, top.getAdapter().getCount());
        tap((ListView) screen.findViewById(R.id.lv_middle_1ist), 0);
        ListView people = (ListView) screen.findViewById(R.id.lv_bottom_1ist);
        // The department opened from middle row 0 lists two people, and the second one is the one
        // picked.
        waitFor(() -> people.getAdapter().getCount() == 2);
        tap(people, 1);
        // Both ways of picking end with result code 7 on SelectApplyerActivity and the person's
        // name, phone and department in the extras.
        assertEquals(7, Shadows.shadowOf(screen).getResultCode());
        Intent picked = Shadows.shadowOf(screen).getResultIntent();
        assertEquals("李四", picked.getStringExtra("selectRealName"));
        assertEquals("13800000002", picked.getStringExtra("selectPhone"));
        assertEquals("11", picked.getStringExtra("selectDeptId"));
    }

    @Test
    public void applyerIsFoundByName() {
        signIn("zhangsan", "123456");
        SelectApplyerActivity screen = Robolectric.buildActivity(SelectApplyerActivity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        // The query view reacts to a touch-down and not to a click, so an ACTION_DOWN event at (1,
        // 1) is dispatched to it directly.
        screen.findViewById(R.id.query).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        SearchApplyerActivity search = next(screen, SearchApplyerActivity.class);
        EditText query = (EditText) search.findViewById(R.id.query_Complete_tv);
        query.setText("王");
        // The search runs on the IME search action, not while the text is being typed.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap((ListView) search.findViewById(R.id.lv_common), 0);
        // The result is read from SelectApplyerActivity, not from the search screen, so the search
        // screen's pick travels back through it.
        assertEquals(7, Shadows.shadowOf(screen).getResultCode());
        assertEquals("王五", Shadows.shadowOf(screen).getResultIntent().getStringExtra("selectRealName"));
        assertEquals("调度科", Shadows.shadowOf(screen).getResultIntent().getStringExtra("selectDeptName"));
    }

    @Test
    public void passengerFromOutsideIsAddedAndChosen() {
        android.app.Activity form = signIn("zhangsan", "123456");
        // A one-element array lets the anonymous callback write a value that the test can read
        // afterwards.
        final String[] chosen = new String[1];
        ApplyCarUserPersonActivity.start(form, null, new UserPersonPicker.UsePersonCallback() {
            @Override
            public void onSelected(List<UseCarPersonBean> persons, String names) {
                chosen[0] = persons.size() + ":" + names;
            }
        });
        // The first started activity is discarded; the intent that start() opens is the second one
        // recorded on the form.
        Shadows.shadowOf(form).getNextStartedActivity();
        Intent opened = Shadows.shadowOf(form).getNextStartedActivity();
        ApplyCarUserPersonActivity screen = Robolectric.buildActivity(ApplyCarUserPersonActivity.class, opened).setup().get();
        screen.findViewById(R.id.rl_outside).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.name)).setText("王小二");
        ((EditText) add.findViewById(R.id.phone)).setText("13700000000");
        // Confirming the dialog adds the outside person to the list and also stores one row in the
        // server's ownpeople table.
        add.findViewById(R.id.add_sure).performClick();
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        // text_sure delivers the ticked persons to the callback as the count and the names, here
        // "1:王小二".
        screen.findViewById(R.id.text_sure).performClick();
        assertEquals("1:王小二", chosen[0]);
        assertEquals(1, server.store.table("ownpeople").size());
    }

    @Test
    public void contactsArePicked() {
        signIn("zhangsan", "123456");
        SelcetConstantActivity screen = Robolectric.buildActivity(SelcetConstantActivity.class).setup().get();
        // Only row 1 is ticked, so bt_send returns a list of one contact with result code 0.
        tap((ListView) screen.findViewById(R.id.lv), 1);
        screen.findViewById(R.id.bt_send).performClick();
        @SuppressWarnings("unchecked")
        List<ConstantBean> picked = (List<ConstantBean>) Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("list");
        assertEquals(1, picked.size());
        assertEquals("李四", picked.get(0).getRealname());
        assertEquals(0, Shadows.shadowOf(screen).getResultCode());
    }
}
