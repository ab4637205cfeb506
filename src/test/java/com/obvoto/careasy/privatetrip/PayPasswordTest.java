/*
 * Tests the keypad flow for changing a pay password, where the tip text and toasts show each step.
 * The old password is sent to the server for a check before a new one may be entered twice. Other
 * tests show that editing a matched confirmation sends the flow back and disables submit, and that
 * a key pressed during the check does not start a second check.
 */
package com.obvoto.careasy.privatetrip;

import android.os.AsyncTask;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.password.MyPasswrodActivity;
import com.obvoto.careasy.activity.privateapplycar.ModifyPayPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Changing the pay password: the server checks the old one first. */
public class PayPasswordTest extends PrivateTestBase {

    /**
     * Maps each digit character to its keypad key by offset from '0', so "654321" clicks text6
     * then text5 and so on. Only digits may be passed.
     */
    private static void type(ModifyPayPasswordActivity screen, String digits) {
        int[] keys = {R.id.text0, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8, R.id.text9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
    }

    @Test
    public void theOldPasswordIsCheckedBeforeTheNewOneIsSet() {
        MyPasswrodActivity passwords = Robolectric.buildActivity(MyPasswrodActivity.class).setup().get();
        passwords.findViewById(R.id.modifyPayPassword).performClick();
        ModifyPayPasswordActivity screen = next(passwords, ModifyPayPasswordActivity.class);
        TextView tip = (TextView) screen.findViewById(R.id.textTip);

        // A wrong old password is rejected by the server with a toast, and the entry is cleared so
        // that the right one can be typed next.
        type(screen, "111111");
        waitFor(() -> "原支付密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(screen, "123456");
        waitFor(() -> "请设置新的支付密码".equals(tip.getText().toString()));
        type(screen, "654321");
        waitFor(() -> "请再次输入支付密码".equals(tip.getText().toString()));
        type(screen, "654321");
        screen.findViewById(R.id.button).performClick();
        waitFor(screen::isFinishing);
        assertEquals("654321", server.store.find("wallets", "userid", "101").get("paypassword"));
    }

    @Test
    public void aConfirmationChangedAfterAMatchCannotBeSubmitted() {
        MyPasswrodActivity passwords = Robolectric.buildActivity(MyPasswrodActivity.class).setup().get();
        passwords.findViewById(R.id.modifyPayPassword).performClick();
        ModifyPayPasswordActivity screen = next(passwords, ModifyPayPasswordActivity.class);
        TextView tip = (TextView) screen.findViewById(R.id.textTip);

        type(screen, "123456");
        waitFor(() -> "请设置新的支付密码".equals(tip.getText().toString()));
        type(screen, "654321");
        waitFor(() -> "请再次输入支付密码".equals(tip.getText().toString()));
        type(screen, "654321");
        // Deleting the last confirmation digit and typing another changes a matched confirmation
        // into a different one. The tip goes back to the new-password prompt and the button turns
        // disabled.
        screen.findViewById(R.id.delete).performClick();
        type(screen, "0");
        assertEquals("请设置新的支付密码", tip.getText().toString());
        assertFalse(screen.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void aKeyPressedWhileTheOldPasswordIsCheckedSendsNoSecondCheck() {
        MyPasswrodActivity passwords = Robolectric.buildActivity(MyPasswrodActivity.class).setup().get();
        passwords.findViewById(R.id.modifyPayPassword).performClick();
        ModifyPayPasswordActivity screen = next(passwords, ModifyPayPasswordActivity.class);

        // Seven digits are one more than a full password; the seventh arrives while the first six
        // are still being checked.
        type(screen, "1111111");
        // Waits for the check's toast and for the AsyncTask pool to have no running task, so any
        // second check would already have started or finished.
        waitFor(() -> ShadowToast.shownToastCount() > 0 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Runs the main looper's pending work, so that a toast from a second check would be
        // counted before the assertion.
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
