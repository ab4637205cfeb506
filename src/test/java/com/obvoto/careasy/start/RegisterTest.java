/*
 * Covers sign-up from the login screen and joining a unit. The user asks for an SMS code,
 * registers with it, chooses to join a unit, scans the unit's QR code and is given a department.
 * Results are checked in server.store and by signing in afterwards. One test runs the real capture
 * screen on a synthetic camera frame (scanUnitCode). The others hand AddToCompanyActivity a result
 * intent directly with a "result" extra. Further tests cover a wrong SMS code, an unknown unit
 * number, a code that is no unit code, and a connection that appears only after the register
 * screen opened.
 */
package com.obvoto.careasy.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.AddToCompanyActivity;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.MipcaActivityCapture;
import com.obvoto.careasy.activity.RegisterActivity;
import com.obvoto.careasy.activity.RegisterAddCompanyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends StartTestBase {

    /**
     * Opens the register screen through the login screen's button and asks for a code for the
     * phone. It returns before the SMS is recorded, so callers must wait for it.
     */
    private static RegisterActivity registerScreen(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_phone, phone);
        register.findViewById(R.id.btn_getcode).performClick();
        return register;
    }

    @Test
    public void registeredUserJoinsUnitAndSignsIn() throws Exception {
        RegisterActivity register = registerScreen("13900000009");
        // Waits for the server's sms row before typing, because the code is read from it.
        waitFor(() -> lastSms("13900000009") != null);
        type(register, R.id.et_name, "孙七");
        type(register, R.id.et_yanzhengma, lastSms("13900000009"));
        type(register, R.id.et_psw, "abc123");
        type(register, R.id.et_repsw, "abc123");
        register.findViewById(R.id.btn_register).performClick();
        // A started activity marks a successful registration.
        waitFor(() -> Shadows.shadowOf(register).peekNextStartedActivity() != null);
        // The phone number becomes the username and the typed name the realname.
        assertEquals("孙七", server.store.find("users", "username", "13900000009").get("realname"));

        RegisterAddCompanyActivity choose = next(register, RegisterAddCompanyActivity.class);
        choose.findViewById(R.id.btn_addtocompany).performClick();
        AddToCompanyActivity join = next(choose, AddToCompanyActivity.class);
        join.findViewById(R.id.btn_scan).performClick();
        ShadowActivity shadow = Shadows.shadowOf(join);
        // startActivityForResult is recorded in both the result list and the plain started list.
        // Popping it from the plain list too keeps the later peek from finding the scan start
        // instead of the screen opened after joining.
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity(); // the same start, also kept in the plain list
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());

        // The scanned text is a URL whose organno parameter names the unit.
        Intent scanned = scanUnitCode(scan.intent, "http://careasy/organ?organno=HF001");
        // Delivers the capture screen's result as if it had returned to the join screen.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, scanned);
        Spinner depts = (Spinner) join.findViewById(R.id.spin_dept);
        // The department list arrives from the server, so the adapter appears only later.
        waitFor(() -> depts.getAdapter() != null);
        // Unit HF001 has two departments in the store.
        assertEquals(2, depts.getAdapter().getCount());
        join.findViewById(R.id.btn_addtocompany).performClick();
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        // Joining a unit returns to the login screen.
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        Map<String, String> user = server.store.find("users", "username", "13900000009");
        // The user's organid and deptname are filled in, although the test never picks a
        // department in the spinner.
        assertEquals("1", user.get("organid"));
        assertEquals("办公室", user.get("deptname"));
        next(signIn("13900000009", "abc123"), MainTabActivity.class);
    }

    /** The capture screen's camera (the device stand-in) hands it one preview frame showing the code. */
    private static Intent scanUnitCode(Intent intent, String text) throws Exception {
        // Built from the intent the join screen started, so the capture screen runs with the same
        // extras.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
        // The activity's private camera field holds the Camera it opened, so the test can feed it
        // frames.
        java.lang.reflect.Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR square's side is the preview height, so it fits inside a frame whose columns past
        // that height stay white.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 frame size: a full luminance plane of width times height bytes plus half as much
        // chroma. For 640x480 that is 307200 + 153600 = 460800 bytes. Only the luminance plane is
        // written, and the chroma bytes stay zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A set module is written black (0) and every other pixel white (255), including
                // columns at or past size.height.
                frame[y * size.width + x] = (byte) (x < size.height && code.get(x, y) ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the activity registered on the camera.
        Shadows.shadowOf(camera).invokePreviewCallback(frame);
        // Decoding the code finishes the capture screen before this call returns.
        assertTrue(capture.isFinishing());
        // The result intent carries the decoded text back to the join screen.
        return Shadows.shadowOf(capture).getResultIntent();
    }

    @Test
    public void wrongCodeIsRefused() {
        RegisterActivity other = registerScreen("13900000008");
        waitFor(() -> lastSms("13900000008") != null);
        type(other, R.id.et_name, "周八");
        // Chooses a code certain to differ from the one sent: 111111 if the SMS holds 000000,
        // otherwise 000000.
        type(other, R.id.et_yanzhengma, "000000".equals(lastSms("13900000008")) ? "111111" : "000000");
        type(other, R.id.et_psw, "abc123");
        type(other, R.id.et_repsw, "abc123");
        other.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code creates no user row.
        assertNull(server.store.find("users", "username", "13900000008"));
    }

    @Test
    public void userWithoutUnitJoinsFromMainScreenAndUnknownCodeIsRefused() {
        // A blank organid gives a signed-in user without a unit, so the main screen offers
        // joining.
        server.store.find("users", "username", "zhangsan").put("organid", "");
        MainTabActivity main = mainScreen("zhangsan");
        main.findViewById(R.id.addtocompamny).performClick();
        AddToCompanyActivity join = next(main, AddToCompanyActivity.class);
        join.findViewById(R.id.btn_scan).performClick();
        ShadowActivity shadow = Shadows.shadowOf(join);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        // Bypasses the capture screen with a unit number the store does not know.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "organno=XX999"));
        // An unknown unit yields no departments and the deptnull toast.
        waitFor(() -> join.getString(R.string.deptnull).equals(ShadowToast.getTextOfLatestToast()));
        join.findViewById(R.id.btn_addtocompany).performClick();
        // With no department loaded, joining is refused at once with the selectdept toast.
        assertEquals(join.getString(R.string.selectdept), ShadowToast.getTextOfLatestToast());
        // The user is still without a unit.
        assertEquals("", server.store.find("users", "username", "zhangsan").get("organid"));
    }

    @Test
    public void aCodeThatIsNoUnitCodeLeavesTheJoinScreenOpen() {
        server.store.find("users", "username", "zhangsan").put("organid", "");
        MainTabActivity main = mainScreen("zhangsan");
        main.findViewById(R.id.addtocompamny).performClick();
        AddToCompanyActivity join = next(main, AddToCompanyActivity.class);
        join.findViewById(R.id.btn_scan).performClick();
        ShadowActivity shadow = Shadows.shadowOf(join);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        // some other code, e.g. a shop's page address
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://shop.example/menu"));
        // Lets posted work run, so the assertions see whatever the screen did with the scanned
        // text.
        idle();
        assertFalse(join.isFinishing());
        join.findViewById(R.id.btn_addtocompany).performClick();
        // A non-unit code loads no departments, so joining is still refused.
        assertEquals(join.getString(R.string.selectdept), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConnectionThatComesAfterTheScreenOpenedIsUsedToRegister() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device offline while the register screen opens.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // The connection is restored before the code is requested, so registering depends on the
        // network at request time, not at screen creation.
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);

        type(register, R.id.et_phone, "13900000007");
        register.findViewById(R.id.btn_getcode).performClick();
        waitFor(() -> lastSms("13900000007") != null);
        type(register, R.id.et_name, "吴九");
        type(register, R.id.et_yanzhengma, lastSms("13900000007"));
        type(register, R.id.et_psw, "abc123");
        type(register, R.id.et_repsw, "abc123");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(() -> Shadows.shadowOf(register).peekNextStartedActivity() != null);
        // Registration still reached the server and stored the user.
        assertEquals("吴九", server.store.find("users", "username", "13900000007").get("realname"));
    }
}
