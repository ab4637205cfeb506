/*
 * Robolectric tests of the password-recovery, password-change and update screens, run against the
 * test server's in-memory store. Each test builds the screen, fills its fields with
 * StartTestBase.type and clicks its button. It then checks the outcome twice: on the device
 * (toasts, enabled state, finishing, started intents, preferences) and in server.store (users,
 * sms, sessions, appversion rows). Server replies are awaited with waitFor on a visible result,
 * because the click returns before they arrive. Only local checks are asserted at once.
 */
package com.obvoto.careasy.start;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.ModifypassActivity;
import com.obvoto.careasy.activity.PasswordGetActivity;
import com.obvoto.careasy.activity.SkipToUpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older password and update screens. */
public class OlderAccountScreensTest extends StartTestBase {

    /**
     * Matches only the latest toast, so a test must wait for the toast its own step causes.
     */
    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns right after the click without waiting for the server, so callers decide what outcome
     * to wait for.
     */
    private static PasswordGetActivity sendPassword(String name, String phone) {
        PasswordGetActivity get = Robolectric.buildActivity(PasswordGetActivity.class).setup().get();
        type(get, R.id.et_loginName, name);
        type(get, R.id.et_phoneNum, phone);
        get.findViewById(R.id.btn_sendPsw).performClick();
        return get;
    }

    @Test
    public void passwordIsSentToTheBoundPhone() {
        PasswordGetActivity get = sendPassword("zhangsan", "13800000001");
        waitToast("新密码已发送到您的手机");
        // After a successful send the button stays disabled.
        assertFalse(get.findViewById(R.id.btn_sendPsw).isEnabled());
        // lastSms keeps only the digits of the last SMS, so this is the new password itself.
        String password = lastSms("13800000001");
        // The password texted to the phone is the one now stored for the user.
        assertEquals(password, server.store.find("users", "username", "zhangsan").get("password"));
        // Signing in with the texted password reaches the main screen, so login checks the same
        // stored row.
        next(signIn("zhangsan", password), MainTabActivity.class);
    }

    @Test
    public void userNameAndPhoneMustBelongTogether() {
        // This phone belongs to a different user, so the pair does not match.
        sendPassword("lisi", "13800000001");
        waitToast("用户名与手机号不匹配");
        // No sms row was added for the phone, so lastSms finds none and gives null.
        assertNull(lastSms("13800000001"));
    }

    /** After sign-in at the login screen. */
    private static ModifypassActivity modifyScreen(String oldPass, String newPass, String repeat) {
        // mainScreen signs in with 123456, which is why the tests below treat 123456 as the
        // correct old password.
        mainScreen("zhangsan");
        ModifypassActivity modify = Robolectric.buildActivity(ModifypassActivity.class).setup().get();
        type(modify, R.id.oldpass, oldPass);
        type(modify, R.id.newpass, newPass);
        type(modify, R.id.repeatnewpass, repeat);
        modify.findViewById(R.id.submitmodifypass).performClick();
        return modify;
    }

    @Test
    public void changedPasswordWorksAtNextSignIn() {
        ModifypassActivity modify = modifyScreen("123456", "654321", "654321");
        waitToast("密码修改成功");
        // A successful change closes the screen.
        assertTrue(modify.isFinishing());
        next(signIn("zhangsan", "654321"), MainTabActivity.class);
    }

    @Test
    public void mismatchIsRefusedLocallyAndWrongOldPasswordByTheServer() {
        ModifypassActivity modify = modifyScreen("123456", "654321", "654320");
        // The two new passwords differ, and the screen rejects this before any request, so the
        // toast is read without waiting.
        assertEquals(modify.getString(R.string.notequalenewpass), ShadowToast.getTextOfLatestToast());
        // Builds a second screen after signing in again, this time with matching new passwords but
        // a wrong old one.
        modifyScreen("000000", "654321", "654321");
        waitToast("原密码错误");
        // The server refused the change and kept the old password.
        assertEquals("123456", server.store.find("users", "username", "zhangsan").get("password"));
    }

    @Test
    public void newerVersionIsDownloaded() throws Exception {
        // Raising the first appversion row to version 2 makes the server offer an update, and its
        // apk field becomes the downloaded bytes.
        Map<String, String> v = server.store.table("appversion").get(0);
        v.put("version", "2");
        v.put("apk", "CAREASY-APK-2");
        SkipToUpdateActivity update = Robolectric.buildActivity(SkipToUpdateActivity.class).setup().get();
        update.findViewById(R.id.download).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.subimtdialog) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.subimtdialog).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "careasy_update.apk");
        // 13 is the UTF-8 byte length of CAREASY-APK-2, so the wait also covers a file that exists
        // but is still being written.
        waitFor(() -> apk.exists() && apk.length() == 13);
        assertEquals("CAREASY-APK-2", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // The installer intent is started only after the download, so it is awaited separately.
        waitFor(() -> Shadows.shadowOf(update).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void backSignsOut() {
        mainScreen("zhangsan");
        SkipToUpdateActivity update = Robolectric.buildActivity(SkipToUpdateActivity.class).setup().get();
        ((Button) update.getActionBar().getCustomView().findViewById(R.id.btn_title_back)).performClick();
        waitFor(() -> Shadows.shadowOf(update).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        // Going back ended the server session as well as the local one.
        assertTrue(server.store.table("sessions").isEmpty());
        assertEquals("false", update.getSharedPreferences("user_info_car", Context.MODE_PRIVATE).getString("islogin", ""));
    }
}
