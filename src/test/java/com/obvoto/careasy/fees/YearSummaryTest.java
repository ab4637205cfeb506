/*
 * Checks the year summary screen, which loads a page from the test backend into a WebView and
 * registers a JavaScript bridge on it. The first test compares the loaded URL with the expected
 * link, then fetches that page over HTTP to read its figures. The second calls the bridge's method
 * from another thread, as the page's script would, and expects a dialog on screen.
 */
package com.obvoto.careasy.fees;

import android.webkit.WebView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.NewYearSummaryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class YearSummaryTest extends AppTestBase {

    @Test
    public void summaryPageShowsThisYearsFiguresFromTheStoredOrders() throws Exception {
        FeeTest.unitOrder();
        // The link must match the loaded URL exactly, including the userid of the signed-in user
        // 101.
        String link = server.url() + "/mobileYear/summary?userid=101";
        signIn("zhangsan", "123456");
        NewYearSummaryActivity summary = Robolectric.buildActivity(NewYearSummaryActivity.class).setup().get();
        assertEquals(link, Shadows.shadowOf((WebView) summary.findViewById(R.id.webView1)).getLastLoadedUrl());

        // Robolectric's WebView does not render pages, so the page is fetched directly. The "\\A"
        // delimiter makes the scanner return the whole body as one token.
        try (InputStream in = new URL(link).openStream()) {
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page.contains("<b id='done'>1</b>"));
            // 230 is 150 + 80 km from the unit order's two cars, 810 is 360 + 450, and "done"
            // counts the single order.
            assertTrue(page.contains("<b id='mile'>230</b>"));
            assertTrue(page.contains("<b id='cost'>810</b>"));
        }
    }

    @Test
    public void thePagesShareCallOpensTheShareChoices() throws Exception {
        signIn("zhangsan", "123456");
        NewYearSummaryActivity summary = Robolectric.buildActivity(NewYearSummaryActivity.class).setup().get();
        Object popup = Shadows.shadowOf((WebView) summary.findViewById(R.id.webView1)).getJavascriptInterface("popup");
        // getDeclaredMethod only finds a method declared on the bridge's own class. setAccessible
        // lets it be called even when it is not public.
        Method adc = popup.getClass().getDeclaredMethod("adc");
        adc.setAccessible(true);
        // the page's script calls the bridge on the web view's own thread, not the main one
        Thread page = new Thread(() -> {
            try {
                adc.invoke(popup);
            } catch (Exception e) {
                // An exception here is only printed, so a failing call shows up as the missing
                // dialog below.
                e.printStackTrace();
            }
        });
        page.start();
        // join makes sure the bridge call has returned before idle runs the pending main-thread
        // work.
        page.join();
        idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
