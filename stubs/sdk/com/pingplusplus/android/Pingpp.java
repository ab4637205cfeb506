// Stand-in for Ping++ payment (com.pingplusplus.android.Pingpp): the payment SDK can't be had here.
// Billing stand-in: it answers unpaid. createPayment opens PaymentActivity, which returns
// pay_result "cancel"; no charge is ever made.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0xD7;

    public static void createPayment(Activity activity, String data) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, data);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
