/*
 * Exercises the comprehensive apply form and the 长兴 edit forms against the test server. Each test
 * signs in, builds the activity with the extras a host would pass, and fills in or reloads the
 * fields. It then submits through the confirm dialog and inspects the stored applies rows or the
 * parameters the server saw. The edit tests first insert an order row so the form loads it by sn.
 * The last test wraps the doAddApply route to record the user parameter, and restores the original
 * route in a finally block so that later tests see the normal handler.
 */
package com.obvoto.careasy.apply;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarToComprehensiveActivity;
import com.obvoto.careasy.activity.applycar.ApplyChangxingServiceUpdateActivity;
import com.obvoto.careasy.activity.applycar.ApplyChangxingUpdateActivity;
import com.obvoto.careasy.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The comprehensive apply form and the 长兴 forms (nothing in the program opens them): started as the host would, after sign-in. */
public class ComprehensiveFormTest extends ApplyTestBase {

    @Test
    public void comprehensiveFormSubmitsToTheServiceCentre() {
        signIn("zhangsan", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApplyCarToComprehensiveActivity.class);
        ApplyCarToComprehensiveActivity form = Robolectric.buildActivity(ApplyCarToComprehensiveActivity.class, open).setup().get();
        View v = form.getWindow().getDecorView();
        pick(v.findViewById(R.id.usepersondept), "办公室");
        pick(v.findViewById(R.id.useperson), "李四");
        pickTime("2026-12-26 09:00");
        type(v, R.id.txt_personnum, "3");
        type(v, R.id.txt_usecarlong, "2");
        type(v, R.id.up_location, "合肥市政府");
        type(v, R.id.down_location, "合肥南站");
        type(v, R.id.ed_reason, "公务接待");
        // car types can be chosen once the service centre (rentInfo) is known
        waitFor(() -> {
            v.findViewById(R.id.selectcartype).performClick();
            // peekNextStartedActivityForResult does not consume the recorded start, so
            // pickFirstCarType can still find it.
            return Shadows.shadowOf(form).peekNextStartedActivityForResult() != null;
        });
        Activity picker = pickFirstCarType(form);
        // Hands the picker's answer back through reflection, with request code 0 and the picker's
        // own recorded result code and intent.
        ReflectionHelpers.callInstanceMethod(form, "onActivityResult", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, Shadows.shadowOf(picker).getResultCode()),
                ClassParameter.from(Intent.class, Shadows.shadowOf(picker).getResultIntent()));
        v.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        // The form finishing marks a completed submit; only after that is the stored row read.
        waitFor(form::isFinishing);

        Map<String, String> a = applies().get(0);
        assertEquals("2", a.get("organid"));
        assertEquals("李四", a.get("useperson"));
        // The phone number is never typed, so the test expects the form to take it from the chosen
        // person 李四.
        assertEquals("13800000002", a.get("usepersonphone"));
        assertEquals("合肥南站", a.get("downplace"));
        assertEquals("waitconfirm", a.get("status"));
    }

    @Test
    public void editedComprehensiveOrderOfChosenCarsIsSentAsCars() {
        signIn("zhangsan", "123456");
        // The two trailing arguments differ per form: rentList with [] here, and beizu with 无 in
        // the 长兴 service test below.
        storeOrderOfChosenCar("SQZH1", "2", "201|轿车|皖A12345|/car201.png", "rentList", "[]");
        ApplyCarToComprehensiveActivity form = editScreenOfStoredOrder(ApplyCarToComprehensiveActivity.class, "sn", "SQZH1");
        // Waits until the loaded order has filled the rentId field, which is read by reflection,
        // before the edit is submitted.
        waitFor(() -> ReflectionHelpers.getField(form, "rentId") != null);
        // 201|1 is the expected cars value: car id 201 followed by 1, one car.
        assertEditSendsTheCar(form, "皖A12345", "201|1");
    }

    @Test
    public void editedChangxingServiceOrderOfChosenCarsIsSentAsOneCarEach() {
        signIn("zhangsan", "123456");
        storeOrderOfChosenCar("SQCF1", "2", "201|轿车|皖A12345|/car201.png", "beizu", "无");
        Activity form = editScreenOfStoredOrder(ApplyChangxingServiceUpdateActivity.class, "sn", "SQCF1");
        assertEditSendsTheCar(form, "皖A12345", "201|1");
    }

    @Test
    public void changxingFormShowsTheScopeOfTheOrderItEdits() {
        signIn("zhangsan", "123456");
        // the form sends the scope as the list position plus 2, so 3 is the second entry, 省内市外
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("sn", "SQCX1");
        a.put("userid", "101");
        a.put("organid", "1");
        a.put("scope", "3");
        a.put("startusetime", "2030-01-02 09:00");
        a.put("days", "2天");
        a.put("upplace", "合肥市政府");
        a.put("downplace", "合肥南站");
        a.put("reason", "公务接待");
        a.put("selectcartype", "3|1");
        a.put("status", "waitconfirm");
        server.store.insert("applies", a);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApplyChangxingUpdateActivity.class).putExtra("sn", "SQCX1");
        ApplyChangxingUpdateActivity form = Robolectric.buildActivity(ApplyChangxingUpdateActivity.class, open).setup().get();
        TextView down = (TextView) form.findViewById(R.id.down_location);
        // The down location filling in shows that the stored order has loaded, so the scope text
        // can now be checked.
        waitFor(() -> "合肥南站".equals(down.getText().toString()));
        assertEquals("省内市外", ((TextView) form.findViewById(R.id.usecarspan)).getText().toString());
    }

    @Test
    public void changxingFormsSendThePersonOfTheOrderWhenNoneIsPickedAgain() {
        signIn("zhangsan", "123456");
        // an order of 张三 (user 101) for himself
        Map<String, String> a = new LinkedHashMap<String, String>();
        // Keys and values alternate and are copied in pairs, so the array length must stay even.
        String[] fields = {"sn", "SQCX2", "userid", "101", "user", "101", "useperson", "张三", "usepersonphone", "13800000001",
                "organid", "1", "startusetime", "2030-01-02 09:00", "days", "2天", "renshu", "2", "upplace", "合肥市政府",
                "downplace", "合肥南站", "reason", "公务接待", "beizu", "无", "selectcartype", "3|1", "status", "waitconfirm"};
        for (int i = 0; i < fields.length; i += 2) {
            a.put(fields[i], fields[i + 1]);
        }
        server.store.insert("applies", a);
        // The original route is kept so the wrapper can delegate to it and the finally block can
        // put it back.
        BackendServer.Route save = server.route("/mobileApply/doAddApply");
        List<String> users = new ArrayList<String>();
        server.route("/mobileApply/doAddApply", r -> {
            // Records the user parameter before the normal handler stores the order.
            users.add(r.param("user"));
            return save.handle(r);
        });
        try {
            for (Class<? extends Activity> screen : Arrays.asList(ApplyChangxingUpdateActivity.class, ApplyChangxingServiceUpdateActivity.class)) {
                // Cleared for each screen, so the single entry checked below belongs to that
                // screen's submit.
                users.clear();
                Intent open = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("sn", "SQCX2");
                Activity form = Robolectric.buildActivity(screen, open).setup().get();
                TextView down = (TextView) form.findViewById(R.id.down_location);
                waitFor(() -> "合肥南站".equals(down.getText().toString()));
                form.findViewById(R.id.submit).performClick();
                // idle lets the confirm dialog appear before it is looked up.
                idle();
                ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
                waitFor(() -> users.size() == 1);
                // Both forms must send 101, the order's own user, because no person was picked
                // again; the screen name labels any failure.
                assertEquals(screen.getSimpleName(), "101", users.get(0));
            }
        } finally {
            server.route("/mobileApply/doAddApply", save);
        }
    }
}
