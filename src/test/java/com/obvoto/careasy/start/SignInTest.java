/*
 * Sign-in tests on the login screen against the test server. They check that the launcher entry
 * opens the login screen, which is filled from saved "user_info_car" preferences. They check that
 * a successful sign-in stores the user in the application object and in those preferences, and
 * opens the main screen. They also check that a wrong password gets the server's message, and that
 * an empty user name is refused on the device.
 */
package com.obvoto.careasy.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SignInTest extends AppTestBase {

    /**
     * Reads what the given login field currently shows.
     */
    private static String text(LoginActivity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensLoginWithSavedUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the saved values exist before the login screen is built.
        context.getSharedPreferences("user_info_car", Context.MODE_PRIVATE).edit()
                .putString("username", "zhangsan").putString("password", "123456").commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Resolves which of this package's activities the launcher intent opens, taking the first
        // match.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login fields are filled from the saved preferences.
        assertEquals("zhangsan", text(login, R.id.username));
        assertEquals("123456", text(login, R.id.userpasswsw));
    }

    @Test
    public void signInKeepsUserAndOpensMainScreen() {
        LoginActivity login = signIn("wangwu", "123456");
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // The signed-in user's row is kept in the application's loginPOJOMap.
        assertEquals("王五", CarEasyApplication.getApp().loginPOJOMap.get("realname"));
        SharedPreferences saved = login.getSharedPreferences("user_info_car", Context.MODE_PRIVATE);
        // Sign-in stores the login flag, the isdiaodu value and the phone as strings in the same
        // preferences.
        assertEquals("true", saved.getString("islogin", ""));
        assertEquals("1", saved.getString("isdiaodu", ""));
        assertEquals("13800000003", saved.getString("phone", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.userpasswsw)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // Waits for any toast, then checks it shows the server's message.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused sign-in starts no activity.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyUserNameIsRefusedBeforeSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("");
        ((EditText) login.findViewById(R.id.userpasswsw)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // Runs posted work, so a delayed request or dialog would show before the checks.
        idle();
        assertEquals(login.getString(R.string.user_name_error), ShadowToast.getTextOfLatestToast());
        // No dialog was shown, which this test takes to mean no request was made.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
