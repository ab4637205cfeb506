/*
 * Checks account screens against the test server: feedback, password change and password
 * retrieval. Each flow starts from the main screen or the login screen and types into fields. Most
 * flows confirm a dialog, then wait for the toast that follows the server's reply before checking
 * the store. Local checks show their toast at once and are read without waiting.
 */
package com.obvoto.careasy.start;

import android.content.Intent;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.FeedbackActivity;
import com.obvoto.careasy.activity.GetbackPwdActivity;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.ModifyPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends StartTestBase {

    /**
     * Used where the toast comes after a server round trip; toasts from local checks are read at
     * once.
     */
    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackIsStoredAndEmptyTextRefused() {
        MainTabActivity main = mainScreen("zhangsan");
        main.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        // An empty submit is refused on the device with feedbackTip, so the feedback table is
        // still empty.
        feedback.findViewById(R.id.bt_feedback_commit).performClick();
        assertEquals(feedback.getString(R.string.feedbackTip), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.table("feedbacks").isEmpty());

        type(feedback, R.id.et_feedback, "派车速度很快");
        feedback.findViewById(R.id.bt_feedback_commit).performClick();
        waitToast("提交成功，感谢您的反馈");
        assertEquals("派车速度很快", server.store.table("feedbacks").get(0).get("suggestion"));
    }

    /**
     * Checks the intent the modify item starts, then builds ModifyPwdActivity from that same
     * intent and delivers window focus after setup.
     */
    private static ModifyPwdActivity modifyScreen() {
        MainTabActivity main = mainScreen("zhangsan");
        main.findViewById(R.id.modify).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ModifyPwdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ModifyPwdActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void changedPasswordWorksAtNextSignIn() {
        ModifyPwdActivity modify = modifyScreen();
        type(modify, R.id.et_oldpwd, "123456");
        type(modify, R.id.et_newpwd, "654321");
        type(modify, R.id.et_newpwd1, "654321");
        modify.findViewById(R.id.btn_modify_commit).performClick();
        // The change is sent only after its confirm dialog is accepted.
        clickInDialog(modify.getString(R.string.ok));
        waitToast("密码修改成功");
        // After a successful change the screen starts LoginActivity, and the stored password is
        // the new one.
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        assertEquals("654321", server.store.find("users", "username", "zhangsan").get("password"));
        // Signing in with the new password must reach the main screen.
        next(signIn("zhangsan", "654321"), MainTabActivity.class);
    }

    @Test
    public void wrongOldPasswordAndMismatchAreRefused() {
        ModifyPwdActivity modify = modifyScreen();
        type(modify, R.id.et_oldpwd, "123456");
        type(modify, R.id.et_newpwd, "654321");
        // The two new entries differ, so the change is refused locally with pwdTip1, before any
        // dialog.
        type(modify, R.id.et_newpwd1, "654320");
        modify.findViewById(R.id.btn_modify_commit).performClick();
        assertEquals(modify.getString(R.string.pwdTip1), ShadowToast.getTextOfLatestToast());

        // et_newpwd still holds "654321" from above, so retyping only the repeat makes the two
        // match and the request reaches the server.
        type(modify, R.id.et_oldpwd, "000000");
        type(modify, R.id.et_newpwd1, "654321");
        modify.findViewById(R.id.btn_modify_commit).performClick();
        clickInDialog(modify.getString(R.string.ok));
        waitToast("原密码错误");
        // A wrong old password must leave the stored password unchanged.
        assertEquals("123456", server.store.find("users", "username", "zhangsan").get("password"));
    }

    /**
     * Opens password retrieval from a fresh login screen, fills name and phone and asks for a
     * code; callers check the toast that follows.
     */
    private static GetbackPwdActivity getbackScreen(String name, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetpsw).performClick();
        GetbackPwdActivity getback = next(login, GetbackPwdActivity.class);
        type(getback, R.id.et_realname, name);
        type(getback, R.id.et_phone, phone);
        getback.findViewById(R.id.btn_getvalidate).performClick();
        return getback;
    }

    @Test
    public void retrievedPasswordIsSentToTheBoundPhone() {
        GetbackPwdActivity getback = getbackScreen("张三", "13800000001");
        waitToast("验证码已发送");
        // lastSms returns the most recent text sent to the phone, here the verification code.
        type(getback, R.id.et_validate, lastSms("13800000001"));
        getback.findViewById(R.id.btn_getbackpwd).performClick();
        clickInDialog(getback.getString(R.string.ok));
        waitToast("新密码已发送到您的手机");
        // After retrieval the latest text to the same phone is the new password, which must match
        // the store and work for sign-in.
        String password = lastSms("13800000001");
        assertEquals(password, server.store.find("users", "username", "zhangsan").get("password"));
        next(signIn("zhangsan", password), MainTabActivity.class);
    }

    @Test
    public void nameAndPhoneMustBelongTogether() {
        // The phone here is the one bound to the account used above, but the name belongs to a
        // different account, so no code may be sent.
        getbackScreen("李四", "13800000001");
        waitToast("姓名与手机号不匹配");
        assertNull(lastSms("13800000001"));
    }
}
