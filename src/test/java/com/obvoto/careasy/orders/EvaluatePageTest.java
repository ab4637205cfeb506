/*
 * Checks that MyOrderEvaluateActivity, started with driver, car and dispatch extras, loads the
 * evaluation URL into its WebView, and that the page the server returns for that URL shows the
 * order, driver and car. Each test signs in, creates an application with apply, inserts a dispatch
 * row into the store's "paiches" table, and reads back the id that the insert left in the same
 * map. It then builds the activity with Robolectric and reads the last URL from the WebView's
 * shadow. In that URL, id1 is the dispatch id, and id2 and id3 match the first field of the
 * pipe-separated driverinfo and carinfo extras.
 */
package com.obvoto.careasy.orders;

import android.content.Intent;
import android.webkit.WebView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.myorder.MyOrderEvaluateActivity;
import com.obvoto.careasy.constant.ApiConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** The web evaluation page of one dispatched car (nothing opens MyOrderEvaluateActivity: started as the host would). */
public class EvaluatePageTest extends OrdersTestBase {

    /** The page at the url, which the server sends as HTML. */
    private static String fetch(String url) throws IOException {
        // The test fails unless the reported content type starts with text/html. The whole body is
        // then decoded as UTF-8, and try-with-resources closes the stream even if reading throws.
        URLConnection connection = new URL(url).openConnection();
        assertTrue(connection.getContentType().startsWith("text/html"));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void thePageOfTheCarNamesTheOrderDriverAndCar() throws IOException {
        signIn("zhangsan", "123456");
        Map<String, String> a = apply("101", "success", "市政府");
        Map<String, String> car = new HashMap<String, String>();
        // The dispatch row points at the application by its id. The row's own "id" is read after
        // the insert and becomes id1 of the URL.
        car.put("applyid", a.get("id"));
        car.put("carid", "201");
        car.put("carno", "皖A12345");
        car.put("driverid", "104");
        server.store.insert("paiches", car);
        // driverinfo holds id, name and phone, and carinfo holds id and plate, each separated by
        // '|'. Only the leading ids are expected in the URL.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyOrderEvaluateActivity.class)
                .putExtra("driverinfo", "104|赵六|13800000004").putExtra("carinfo", "201|皖A12345")
                .putExtra("applyCarIdStr", car.get("id"));
        // Robolectric's setup() runs create, start and resume, so the WebView has been given its
        // URL by the time it is read.
        MyOrderEvaluateActivity eva = Robolectric.buildActivity(MyOrderEvaluateActivity.class, open).setup().get();
        String url = Shadows.shadowOf((WebView) eva.findViewById(R.id.webView1)).getLastLoadedUrl();
        // startsWith rather than equals allows further query parameters after id3, and the URL
        // itself is the failure message.
        assertTrue(url, url.startsWith(ApiConstants.evaluateUrl + "?id1=" + car.get("id") + "&id2=104&id3=201"));

        String page = fetch(url);
        // The page must carry the application's sn, the driver's name, the plate and the doYCPJ
        // form path.
        assertTrue(page, page.contains(a.get("sn")) && page.contains("赵六") && page.contains("皖A12345") && page.contains("/mobilePJ/doYCPJ"));
        // a driver who did not drive that car names no record
        assertTrue(fetch(url.replace("id2=104", "id2=105")).contains("没有该用车记录"));
    }

    @Test
    public void aDriverGivenWithoutAPhoneStillGetsThePage() {
        signIn("zhangsan", "123456");
        Map<String, String> a = apply("101", "success", "市政府");
        Map<String, String> car = new HashMap<String, String>();
        car.put("applyid", a.get("id"));
        car.put("carid", "201");
        car.put("carno", "皖A12345");
        car.put("driverid", "104");
        server.store.insert("paiches", car);
        // driverinfo here has only two fields (no phone), yet the URL must still be built from its
        // leading id.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyOrderEvaluateActivity.class)
                .putExtra("driverinfo", "104|赵六").putExtra("carinfo", "201|皖A12345")
                .putExtra("applyCarIdStr", car.get("id"));
        MyOrderEvaluateActivity eva = Robolectric.buildActivity(MyOrderEvaluateActivity.class, open).setup().get();
        String url = Shadows.shadowOf((WebView) eva.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ApiConstants.evaluateUrl + "?id1=" + car.get("id") + "&id2=104&id3=201"));
    }
}
