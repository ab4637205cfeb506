/*
 * Binds and unbinds a car for the signed-in driver on BindCarActivity and on BindMyCarActivity. On
 * each screen a single button does both jobs: its text is binding_car while nothing is bound and
 * deletebind once a car is bound. The tests wait on that text as the sign that the server has
 * answered, then check the cars and bindcars rows in the server store.
 */
package com.obvoto.careasy.dispatch;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BindCarActivity;
import com.obvoto.careasy.activity.BindMyCarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BindCarTest extends DispatchTestBase {

    @Test
    public void driverBindsACarSeesItAndUnbinds() {
        signIn("zhaoliu", "123456");
        BindCarActivity screen = Robolectric.buildActivity(BindCarActivity.class).setup().get();
        Button send = (Button) screen.findViewById(R.id.btn_sendbind);
        // Waiting for the binding_car text first ensures that the screen's initial check has found
        // nothing bound before any input is typed.
        waitFor(() -> screen.getString(R.string.binding_car).contentEquals(send.getText()));

        ((EditText) screen.findViewById(R.id.et_terno)).setText("T0001");
        ((EditText) screen.findViewById(R.id.et_carno)).setText("皖A12345");
        // The terminal number and plate are sent together; on success the button switches to
        // deletebind and carNo shows hasbindcar followed by the plate.
        send.performClick();
        waitFor(() -> screen.getString(R.string.deletebind).contentEquals(send.getText()));
        assertEquals(screen.getString(R.string.hasbindcar) + "皖A12345", ((TextView) screen.findViewById(R.id.carNo)).getText().toString());
        // The bind writes the signed-in driver's id, "104", into the car's row.
        assertEquals("104", server.store.find("cars", "carno", "皖A12345").get("driverid"));

        // A second click on the same button unbinds, and the bindcars row for the plate is gone
        // afterwards.
        send.performClick();
        waitFor(() -> screen.getString(R.string.binding_car).contentEquals(send.getText()));
        assertNull(server.store.find("bindcars", "carno", "皖A12345"));
    }

    @Test
    public void withNothingBoundTheOtherScreenBindsAndThenUnbinds() {
        signIn("zhaoliu", "123456");
        BindMyCarActivity screen = Robolectric.buildActivity(BindMyCarActivity.class).setup().get();
        Button submit = (Button) screen.findViewById(R.id.bt_submit);
        waitFor(() -> screen.getString(R.string.binding_car).contentEquals(submit.getText()));

        ((EditText) screen.findViewById(R.id.terminalid)).setText("T0002");
        ((EditText) screen.findViewById(R.id.carid)).setText("皖A23456");
        submit.performClick();
        waitFor(() -> screen.getString(R.string.deletebind).contentEquals(submit.getText()));
        assertEquals(screen.getString(R.string.hasbindcar) + "皖A23456", ((TextView) screen.findViewById(R.id.tv_message)).getText().toString());
        // This screen's bind is checked through the terminal number stored in the bindcars row.
        assertEquals("T0002", server.store.find("bindcars", "carno", "皖A23456").get("terminalno"));

        submit.performClick();
        waitFor(() -> screen.getString(R.string.binding_car).contentEquals(submit.getText()));
        assertNull(server.store.find("bindcars", "carno", "皖A23456"));
    }
}
