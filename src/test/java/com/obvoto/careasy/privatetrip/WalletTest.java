/*
 * Exercises the wallet screens against the fake server's tables. The first test waits for the
 * seeded balance, then binds a card through the bank-card form and checks the new list row and the
 * bank name the server stored. The second checks that the spinner stops both on the first empty
 * reply and on a retry. The third walks a Ping++ recharge: the result sent to the app alone does
 * not move the balance. The balance changes only after the test marks the charge paid and settles
 * it on the server.
 */
package com.obvoto.careasy.privatetrip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.privateapplycar.FeeFlowDetailsActivity;
import com.obvoto.careasy.activity.privateapplycar.MyBankCardActivity;
import com.obvoto.careasy.activity.privateapplycar.MyNotecaseActivity;
import com.obvoto.careasy.activity.privateapplycar.RechargeActivity;
import com.obvoto.careasy.server.PrivateHandler;
import com.obvoto.careasy.view.RefreshLayout;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The wallet: balance, binding a bank card, recharging through Ping++ (unpaid unless the test pays). */
public class WalletTest extends PrivateTestBase {

    @Test
    public void balanceAndBindingACard() {
        MyNotecaseActivity wallet = Robolectric.buildActivity(MyNotecaseActivity.class).setup().get();
        // Uses contains rather than equals, so other text around the amount does not matter.
        waitFor(() -> ((TextView) wallet.findViewById(R.id.allmoney)).getText().toString().contains("500.00"));

        MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        ListView list = (ListView) cards.findViewById(R.id.listBankCards);
        // Waits for the first load of cards, so the count after binding is measured from a loaded
        // list.
        waitFor(() -> list.getAdapter() != null);
        cards.findViewById(R.id.addBankCardInThis).performClick();
        ((EditText) cards.findViewById(R.id.realName)).setText("张三");
        ((EditText) cards.findViewById(R.id.bankCardNumber)).setText("6222021001123456");
        // The field groups the digits in fours, but the server lookup below finds the card by the
        // digits without spaces.
        assertEquals("6222 0210 0112 3456", ((EditText) cards.findViewById(R.id.bankCardNumber)).getText().toString());
        cards.findViewById(R.id.submit).performClick();
        // rows() keeps footer views, so they are subtracted here to count the one bound card.
        waitFor(() -> rows(list) - list.getFooterViewsCount() == 1);
        assertEquals("中国工商银行", server.store.find("bank_cards", "cardno", "6222021001123456").get("bankname"));
    }

    @Test
    public void noCostFlowStopsTheSpinner() {
        FeeFlowDetailsActivity flows = Robolectric.buildActivity(FeeFlowDetailsActivity.class).setup().get();
        View empty = flows.findViewById(R.id.empty_jifen_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // a reply may come before the spinner's start that waits for the first layout; a retry comes after it
        flows.findViewById(R.id.loadagain).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Both replies ended empty, and the refresh indicator must be off afterwards.
        assertFalse(((RefreshLayout) flows.findViewById(R.id.swipe_jifen_container)).isRefreshing());
    }

    @Test
    public void aRechargeMovesTheBalanceOnlyWhenPingppReportsItPaid() {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, new Intent().putExtra("type", "0")).setup().get();
        // Picks the second amount option; the balance check later shows it is worth 100.00.
        recharge.findViewById(R.id.radioButton2).performClick();
        recharge.findViewById(R.id.alipayLinearLayout).performClick();
        recharge.findViewById(R.id.paybtn).performClick();
        ShadowActivity shadow = Shadows.shadowOf(recharge);
        // The charge is created asynchronously, so the test waits until the payment activity has
        // been started for a result.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        // Takes rather than peeks, so the start leaves the queue.
        Intent payment = shadow.getNextStartedActivityForResult().intent;

        // The stand-in answers unpaid (cancelled): nothing moves.
        Activity standIn = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        // RESULT_OK alone does not count as paid; the balance stays at the seeded 500.00.
        shadow.receiveResult(payment, Activity.RESULT_OK, Shadows.shadowOf(standIn).getResultIntent());
        assertEquals("500.00", server.store.find("wallets", "userid", "101").get("balance"));

        // Test code alone plays Ping++ paying the charge: the server learns it, then the app gets the result.
        String charge = payment.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        Map<String, String> paid = server.store.find("charges", "id", charge);
        paid.put("paid", "1");
        // settle applies the charge, now marked paid, to the store's wallet and cost flows.
        PrivateHandler.settle(server.store, paid);
        shadow.receiveResult(payment, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        // 500.00 plus the 100.00 option gives 600.00, and exactly one cost flow row is written.
        assertEquals("600.00", server.store.find("wallets", "userid", "101").get("balance"));
        assertTrue(server.store.where("cost_flows", "userid", "101").size() == 1);
    }
}
