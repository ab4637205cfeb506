/*
 * Pays finished private order 803 from the wallet. fees() opens the fee screen, whose details load
 * from the server; payFromBalance() picks the balance option in the pay dialog, which opens a
 * keypad screen, and type() presses its digit keys. The server checks the pay password before
 * charging. The tests cover a wrong password, a refused charge, an extra key press while payment
 * is pending, and paying before the fees have loaded.
 */
package com.obvoto.careasy.privatetrip;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RadioGroup;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.privateapplycar.NewYuEPayDialogActivity;
import com.obvoto.careasy.activity.privateapplycar.PayFeeDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Paying a finished order from the balance: the server checks the pay password first. */
public class BalancePayTest extends PrivateTestBase {

    /**
     * Each character is mapped to its key by subtracting '0', so '7' presses text7; the string
     * must hold digits only.
     */
    private static void type(NewYuEPayDialogActivity pay, String digits) {
        int[] keys = {R.id.text0, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8, R.id.text9};
        for (char c : digits.toCharArray()) {
            pay.findViewById(keys[c - '0']).performClick();
        }
    }

    private static PayFeeDetailsActivity fees(String sn) {
        // Extras naming the order by serial number and id.
        Intent intent = new Intent().putExtra("flag", true).putExtra("sn", sn).putExtra("id", "803").putExtra("zijiastatus", "false");
        return Robolectric.buildActivity(PayFeeDetailsActivity.class, intent).setup().get();
    }

    private static void payFromBalance(PayFeeDetailsActivity fees) {
        fees.findViewById(R.id.paybtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.group)).check(R.id.yuepay);
        dialog.findViewById(R.id.submit_dialog).performClick();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOnePaysFromTheBalance() {
        PayFeeDetailsActivity fees = fees("SW803");
        waitFor(() -> "SW803".equals(((android.widget.TextView) fees.findViewById(R.id.sn)).getText().toString()));
        payFromBalance(fees);
        NewYuEPayDialogActivity pay = next(fees, NewYuEPayDialogActivity.class);

        type(pay, "111111");
        waitFor(() -> "支付密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A wrong password charges nothing: the wallet still holds 500.00.
        assertEquals("500.00", server.store.find("wallets", "userid", "101").get("balance"));

        type(pay, "123456");
        waitFor(pay::isFinishing);
        // The right password charges the order's 68.50: 500.00 less 68.50 leaves 431.50.
        assertEquals("431.50", server.store.find("wallets", "userid", "101").get("balance"));
        assertEquals("1", server.store.find("private_orders", "id", "803").get("ispay"));
    }

    @Test
    public void aRefusedChargeLeavesTheFeeScreenOpen() {
        PayFeeDetailsActivity fees = fees("SW803");
        waitFor(() -> "SW803".equals(((android.widget.TextView) fees.findViewById(R.id.sn)).getText().toString()));
        // signed out meanwhile: the server refuses the charge and sends none
        server.store.table("sessions").clear();
        fees.findViewById(R.id.paybtn).performClick();
        // Submitted with the dialog's default option after the session was cleared, so the server
        // refuses and no payment screen may open.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog after submitting is the progress dialog, which must close on the
        // refusal.
        waitFor(() -> !progress.isShowing());
        assertNull(Shadows.shadowOf(fees).getNextStartedActivityForResult());
    }

    @Test
    public void aKeyPressedWhileThePaymentIsPendingSendsNoSecondPayment() {
        PayFeeDetailsActivity fees = fees("SW803");
        waitFor(() -> "SW803".equals(((android.widget.TextView) fees.findViewById(R.id.sn)).getText().toString()));
        payFromBalance(fees);
        NewYuEPayDialogActivity pay = next(fees, NewYuEPayDialogActivity.class);

        // Six digits complete the password and send the payment; the seventh press comes while
        // that payment is still pending.
        type(pay, "1234567");
        // Waits until the keypad has closed and no background task is still running, so a second
        // payment would already have reached the server.
        waitFor(() -> pay.isFinishing() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle();
        // Charged once only: a second payment would have taken the balance below 431.50 or been
        // answered with the already-paid toast.
        assertEquals("431.50", server.store.find("wallets", "userid", "101").get("balance"));
        assertFalse(ShadowToast.showedToast("订单已支付"));
    }

    @Test
    public void payingFromTheBalanceBeforeTheFeesHaveLoadedOpensNoPayment() {
        PayFeeDetailsActivity fees = fees("SW999");
        // The serial number here is one the server cannot serve, so the fees never load and the
        // error toast shows instead.
        waitFor(() -> "哦噢，服务器出错喽".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        payFromBalance(fees);
        // Paying is stopped on the fee screen with a toast, and no payment screen is started.
        assertEquals("费用未加载，请刷新后重试", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(fees).getNextStartedActivityForResult());
    }
}
