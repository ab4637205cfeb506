/*
 * Tests the update check the main screen runs after sign-in, and the About page. A newer
 * appversion row makes the main screen show an update dialog with the update log. Confirming it
 * downloads the file. The same version gives a "newest version" toast when checked by hand. About
 * loads a page served by the test server.
 */
package com.obvoto.careasy.start;

import android.app.Dialog;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.AboutUsActivity;
import com.obvoto.careasy.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpdateAndAboutTest extends StartTestBase {

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        Map<String, String> v = server.store.table("appversion").get(0);
        v.put("version", "2");
        // The $ in the log separates entries, and the dialog shows each on its own line.
        v.put("updatelog", "修复派车问题$新增反馈");
        v.put("apk", "CAREASY-APK-2");
        // The dialog appears on its own after the main screen opens, with no click needed.
        MainTabActivity main = mainScreen("zhangsan");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.updaterizhi) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each $ is shown as a line break.
        assertEquals("修复派车问题\n新增反馈", ((TextView) dialog.findViewById(R.id.updaterizhi)).getText().toString());
        dialog.findViewById(R.id.subimtdialog).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "careasy_update.apk");
        // The download is no signed package of this app, so it is not installed.
        waitFor(() -> main.getString(R.string.dowloadfailed).equals(ShadowToast.getTextOfLatestToast()));
        // Installation failed, but the downloaded file still holds the server's bytes.
        assertEquals("CAREASY-APK-2", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void sameVersionSaysItIsCurrent() {
        MainTabActivity main = mainScreen("zhangsan");
        // The appversion row is unchanged here, so the manual check finds no newer version.
        main.findViewById(R.id.update).performClick();
        waitFor(() -> main.getString(R.string.newversionnow).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutUsShowsTheServersPage() throws Exception {
        MainTabActivity main = mainScreen("zhangsan");
        main.findViewById(R.id.about).performClick();
        AboutUsActivity about = next(main, AboutUsActivity.class);
        // The URL the About screen's WebView loaded last.
        String url = Shadows.shadowOf((WebView) about.findViewById(R.id.aboutweb)).getLastLoadedUrl();
        // The page comes from the test server.
        assertTrue(url, url.startsWith(server.url()));
        // Fetches the same URL over HTTP to check the page's content.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("公车易"));
        }
    }
}
