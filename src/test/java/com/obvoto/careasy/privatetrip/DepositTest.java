/*
 * Drives the wallet screens end to end against the in-process backend, seeding its store, opening
 * each activity through Robolectric and waiting for the network-driven views to settle. The
 * frozen-deposit test walks from the wallet to the deposit, its rules page and its flow list, all
 * from one seeded wallet row and one flow row. Other tests check that an empty flow list stops its
 * spinner and that the bank list filters as the user types. They also cover setting a first pay
 * password through the keypad and a deposit recharge handed to the payment activity and answered
 * back as unpaid.
 */
package com.obvoto.careasy.privatetrip;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.password.MyPasswrodActivity;
import com.obvoto.careasy.activity.privateapplycar.BankListActivity;
import com.obvoto.careasy.activity.privateapplycar.DepositDetailsActivity;
import com.obvoto.careasy.activity.privateapplycar.DrawcashRuleActivity;
import com.obvoto.careasy.activity.privateapplycar.ModifyPayPasswordActivity;
import com.obvoto.careasy.activity.privateapplycar.MyBankCardActivity;
import com.obvoto.careasy.activity.privateapplycar.MyDepositActivity;
import com.obvoto.careasy.activity.privateapplycar.MyNotecaseActivity;
import com.obvoto.careasy.activity.privateapplycar.RechargeActivity;
import com.obvoto.careasy.view.RefreshLayout;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The wallet's other screens: the deposit with its rules and flow, the bank list, a first pay password. */
public class DepositTest extends PrivateTestBase {

    /**
     * Reads a view's text as a String; it throws ClassCastException if the id is not a TextView
     * and NullPointerException if the activity has no such view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aFrozenDepositShowsItsDaysRulesAndFlow() {
        // Seeds user 101's wallet as holding a frozen deposit of 2000.00 and adds one matching
        // flow row, so each screen below has one known value to show.
        Map<String, String> wallet = server.store.find("wallets", "userid", "101");
        wallet.put("deposit", "2000.00");
        wallet.put("depositStatus", "freeze");
        Map<String, String> flow = new LinkedHashMap<String, String>();
        flow.put("userid", "101");
        flow.put("type", "押金充值");
        flow.put("money", "+2000.00");
        flow.put("time", "2026-12-01 10:00");
        server.store.insert("deposit_flows", flow);

        // setup() runs the activity through create, start and resume, so its first request has
        // gone out before the wait begins.
        MyNotecaseActivity notecase = Robolectric.buildActivity(MyNotecaseActivity.class).setup().get();
        waitFor(() -> text(notecase, R.id.mydeposit).endsWith("2000.00"));
        notecase.findViewById(R.id.mydepositLayout).performClick();
        MyDepositActivity deposit = next(notecase, MyDepositActivity.class);
        // The message is worked out from the frozen status the wallet was seeded with; the rules
        // page below states the same seven-day freeze.
        waitFor(() -> "押金冻结中，还需7天可提现".equals(text(deposit, R.id.messageView)));
        assertEquals("2000.00", text(deposit, R.id.depositView));

        deposit.findViewById(R.id.withdrawCashRuleView).performClick();
        DrawcashRuleActivity rules = next(deposit, DrawcashRuleActivity.class);
        // Rule one is only checked for the amount, while rule two must match word for word.
        waitFor(() -> text(rules, R.id.rule1).contains("2000"));
        assertEquals("2. 还车后押金冻结7天，用于处理违章等事项。", text(rules, R.id.rule2));

        // The flow list is opened from the right title of the action bar's custom view, not from a
        // view in the content layout.
        deposit.getActionBar().getCustomView().findViewById(R.id.acitionbar_right_title).performClick();
        DepositDetailsActivity details = next(deposit, DepositDetailsActivity.class);
        ListView list = (ListView) details.findViewById(R.id.elv_jifen);
        // One row is expected because exactly one flow row was inserted for user 101 above.
        waitFor(() -> rows(list) == 1);
        assertEquals("+2000.00", ((TextView) row(list, 0).findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void noDepositRecordsStopTheSpinner() {
        // No flow rows are seeded here, so the list's empty view must come up.
        DepositDetailsActivity details = Robolectric.buildActivity(DepositDetailsActivity.class).setup().get();
        View empty = details.findViewById(R.id.empty_jifen_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // a reply may come before the spinner's start that waits for the first layout; a retry comes after it
        details.findViewById(R.id.loadagain).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // After a retry that was answered with no rows, the refresh layout must not still be
        // spinning.
        assertFalse(((RefreshLayout) details.findViewById(R.id.swipe_jifen_container)).isRefreshing());
    }

    @Test
    public void banksAreSearchedAndAFirstPayPasswordIsSet() {
        MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        cards.findViewById(R.id.showBanks).performClick();
        BankListActivity banks = next(cards, BankListActivity.class);
        RecyclerView list = (RecyclerView) banks.findViewById(R.id.recyclerView);
        // Five items are the header that holds the search box plus the banks the server returns.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        RecyclerView.Adapter adapter = list.getAdapter();
        // the rows are laid out on the screen beside the index bar; the search box is the first (the header)
        waitFor(() -> list.getChildCount() == 5);
        ((EditText) list.getChildAt(0).findViewById(R.id.search)).setText("招商");
        // Typing a bank name filters both the adapter and the laid-out rows down to two: the
        // header at child 0 and the single match at child 1.
        waitFor(() -> adapter.getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("招商银行", ((TextView) list.getChildAt(1).findViewById(R.id.bankname)).getText().toString());

        // signing in tells the app that no pay password is set yet
        server.store.find("wallets", "userid", "101").put("paypassword", "");
        // Signing in again makes the app read the blank pay password set just above.
        signIn("zhangsan", "123456");
        MyPasswrodActivity passwords = Robolectric.buildActivity(MyPasswrodActivity.class).setup().get();
        assertEquals("设置支付密码", text(passwords, R.id.pay_password_text));
        passwords.findViewById(R.id.modifyPayPassword).performClick();
        ShadowActivity host = Shadows.shadowOf(passwords);
        // The intent is peeked, not consumed, so that it can later be passed to receiveResult,
        // which uses it to find the request it answers.
        Intent opened = host.peekNextStartedActivityForResult().intent;
        ModifyPayPasswordActivity screen = next(passwords, ModifyPayPasswordActivity.class);
        type(screen, "246810");
        waitFor(() -> "请再次输入支付密码".equals(text(screen, R.id.textTip)));
        type(screen, "246810");
        screen.findViewById(R.id.button).performClick();
        waitFor(screen::isFinishing);
        // Hands the finished screen's result code and intent back to the password screen, which
        // relabels its entry as changing an existing password.
        host.receiveResult(opened, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        assertEquals("246810", server.store.find("wallets", "userid", "101").get("paypassword"));
        assertEquals("修改支付密码", text(passwords, R.id.pay_password_text));
    }

    @Test
    public void aDepositRechargeReachesPingppAndLeavesTheDepositUnpaid() {
        // The type extra "1" opens the recharge screen for the deposit, so it shows the fixed
        // deposit amount instead of a free amount.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, new Intent().putExtra("type", "1")).setup().get();
        waitFor(() -> "2000元".equals(text(recharge, R.id.depositAmount)));
        recharge.findViewById(R.id.alipayLinearLayout).performClick();
        recharge.findViewById(R.id.paybtn).performClick();
        ShadowActivity shadow = Shadows.shadowOf(recharge);
        // Paying first creates a charge on the server, then starts the payment activity for a
        // result; the wait covers that round trip.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent payment = shadow.getNextStartedActivityForResult().intent;
        // The server records the deposit charge with an amount of 2000, matching the 2000 shown on
        // the screen.
        Map<String, String> charge = server.store.find("charges", "kind", "deposit");
        assertEquals("2000", charge.get("amount"));

        // the stand-in answers unpaid (cancelled): the deposit stays as it was
        Activity standIn = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        // The result code is RESULT_OK, yet the result intent decides the outcome: the charge
        // stays unpaid and the wallet's deposit stays at 0.00.
        shadow.receiveResult(payment, Activity.RESULT_OK, Shadows.shadowOf(standIn).getResultIntent());
        assertEquals("0", charge.get("paid"));
        assertEquals("0.00", server.store.find("wallets", "userid", "101").get("deposit"));
    }

    /**
     * Presses one keypad key per character: '2' - '0' is 2, so it clicks R.id.text2. Any non-digit
     * character indexes outside the ten keys and throws.
     */
    private static void type(ModifyPayPasswordActivity screen, String digits) {
        int[] keys = {R.id.text0, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8, R.id.text9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
    }
}
