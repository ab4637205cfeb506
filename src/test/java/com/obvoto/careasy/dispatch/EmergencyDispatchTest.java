/*
 * Tests the emergency dispatch screen, which hosts an own-car form and a rented-car form as
 * fragments. Each test signs in as a dispatcher, then fills a form through its spinners and text
 * fields. The car and driver choices are fed straight into onActivityResult. The form is submitted
 * through its confirmation dialog, and the test then looks up the rows the server stored.
 */
package com.obvoto.careasy.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.EmergencyPaiCarActivity;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.fragment.EmergencyPaiOutCarFragment;
import com.obvoto.careasy.fragment.EmergencyPaiSelfCarFragment;
import com.obvoto.careasy.model.DriverModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class EmergencyDispatchTest extends DispatchTestBase {

    @Test
    public void orderIsCreatedAndDispatchedInOneStep() {
        signIn("wangwu", "123456");
        EmergencyPaiCarActivity screen = Robolectric.buildActivity(EmergencyPaiCarActivity.class,
                new Intent().putExtra("titlename", "应急派车")).setup().get();
        // The fragment and its view appear asynchronously, so both are polled before any field is
        // read.
        waitFor(() -> fragment(screen, EmergencyPaiSelfCarFragment.class) != null && fragment(screen, EmergencyPaiSelfCarFragment.class).getView() != null);
        EmergencyPaiSelfCarFragment form = fragment(screen, EmergencyPaiSelfCarFragment.class);
        View v = form.getView();
        // Choosing a department starts requests that fill the name spinner, and settle lets them
        // finish so position 1 exists when it is selected.
        select((Spinner) v.findViewById(R.id.spin_dept), 1);
        settle();
        select((Spinner) v.findViewById(R.id.spin_name), 1);
        settle();
        // Choosing the person fills the phone field from the server's data for that person.
        assertEquals("13800000001", ((TextView) v.findViewById(R.id.txt_phone)).getText().toString());
        ((TextView) v.findViewById(R.id.dateshow)).setText("2030-01-03 08:00");
        ((EditText) v.findViewById(R.id.txt_day)).setText("1");
        ((EditText) v.findViewById(R.id.ed_reason)).setText("紧急公务");
        ((EditText) v.findViewById(R.id.up_location)).setText("合肥市政府");
        CarTypeModel car = new CarTypeModel();
        car.setId("201");
        car.setCarno("皖A12345");
        ArrayList<CarTypeModel> cars = new ArrayList<CarTypeModel>();
        cars.add(car);
        // The car and driver choices arrive as results with request codes 0 and 1, so the picker
        // screens are never opened.
        form.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("selectModels", (Serializable) cars)
                .putExtra("carTypeModels", (Serializable) cars));
        ArrayList<DriverModel> drivers = new ArrayList<DriverModel>();
        drivers.add(new DriverModel("104", "赵六"));
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("listDrivers", drivers));

        v.findViewById(R.id.submit).performClick();
        // Submit only opens a confirmation dialog; its dialog_submit button sends the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        // The dispatch row is found by the chosen car's id, and its applyid leads to the
        // application created with it.
        waitFor(() -> server.store.find("paiches", "carid", "201") != null);
        Map<String, String> sent = server.store.find("paiches", "carid", "201");
        Map<String, String> order = server.store.find("applies", "id", sent.get("applyid"));
        // The new application is stored already in waitjiaoche status, and its userid 101 is the
        // person chosen at position 1 of the name spinner.
        assertEquals("waitjiaoche", order.get("status"));
        assertEquals("101", order.get("userid"));
        assertEquals("紧急公务", order.get("reason"));
        assertEquals("104", sent.get("driverid"));
    }

    /**
     * In the rented-car form the picker returns car types with a selected count instead of
     * concrete cars. The picked drivers must appear in the driver grid and reach the stored
     * application as selectdriver.
     */
    @Test
    public void driversPickedForARentedCarAreShownAndSent() {
        signIn("wangwu", "123456");
        EmergencyPaiCarActivity screen = Robolectric.buildActivity(EmergencyPaiCarActivity.class,
                new Intent().putExtra("titlename", "应急派车")).setup().get();
        waitFor(() -> fragment(screen, EmergencyPaiOutCarFragment.class) != null && fragment(screen, EmergencyPaiOutCarFragment.class).getView() != null);
        EmergencyPaiOutCarFragment form = fragment(screen, EmergencyPaiOutCarFragment.class);
        View v = form.getView();
        // The leasing company is chosen first; the department and name spinners then follow the
        // same steps as in the own-car form.
        select((Spinner) v.findViewById(R.id.spin_leacompany), 1);
        settle();
        select((Spinner) v.findViewById(R.id.spin_dept), 1);
        settle();
        select((Spinner) v.findViewById(R.id.spin_name), 1);
        settle();
        ((TextView) v.findViewById(R.id.dateshow)).setText("2030-01-03 08:00");
        ((EditText) v.findViewById(R.id.txt_day)).setText("1");
        ((EditText) v.findViewById(R.id.ed_reason)).setText("租车应急");
        ((EditText) v.findViewById(R.id.up_location)).setText("合肥市政府");
        CarTypeModel type = new CarTypeModel();
        type.setId("1");
        type.setTypename("轿车");
        type.setSelectedCount(1);
        ArrayList<CarTypeModel> types = new ArrayList<CarTypeModel>();
        types.add(type);
        form.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("flag", "1")
                .putExtra("selectModels", (Serializable) types).putExtra("carTypeModels", (Serializable) types));
        ArrayList<DriverModel> drivers = new ArrayList<DriverModel>();
        drivers.add(new DriverModel("104", "赵六"));
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("listDrivers", drivers));
        // One picked driver gives exactly one cell in the driver grid.
        assertEquals(1, ((GridView) v.findViewById(R.id.drivergridView)).getAdapter().getCount());

        v.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        // No dispatch row is checked here. The application is found by its unique reason text, and
        // its selectdriver must hold the picked driver's id.
        waitFor(() -> server.store.find("applies", "reason", "租车应急") != null);
        assertEquals("104", server.store.find("applies", "reason", "租车应急").get("selectdriver"));
    }
}
