/*
 * Walks the fault report screen. Submitting without a plate, then without a reason, shows the
 * matching toasts. After locating, typing a reason and handing back a cropped picture, submit
 * opens a confirm dialog whose own submit sends the report. The test then checks the stored
 * trouble row, including userid 104 of the signed-in driver, and the image stored under the row's
 * pics path.
 */
package com.obvoto.careasy.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.TroubleUploadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TroubleUploadTest extends DispatchTestBase {

    @Test
    public void faultNeedsPlateAndReasonThenIsConfirmedAndSent() {
        signIn("zhaoliu", "123456");
        TroubleUploadActivity screen = Robolectric.buildActivity(TroubleUploadActivity.class).setup().get();
        screen.findViewById(R.id.submit).performClick();
        // The plate is checked before the reason, so an empty form reports only the missing plate.
        assertEquals(screen.getString(R.string.carnoplse), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.txt_usecarno)).setText("皖A12345");
        screen.findViewById(R.id.submit).performClick();
        assertEquals(screen.getString(R.string.inputreasontrouble), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.dingweilocationicon).performClick();
        EditText location = (EditText) screen.findViewById(R.id.location);
        // Locating fills the field later, and the stored row must hold exactly this text.
        waitFor(() -> location.getText().length() > 0);
        ((EditText) screen.findViewById(R.id.reason)).setText("刹车异响");
        // a picture comes back from cropping
        screen.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7"))
                .putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        screen.findViewById(R.id.submit).performClick();
        // The confirm dialog repeats the typed reason before anything is sent.
        assertEquals("刹车异响", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reason_dialog)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog).performClick();
        waitFor(() -> "上传成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A successful upload shows the toast and then closes the screen.
        assertTrue(screen.isFinishing());
        Map<String, String> row = server.store.table("troubles").get(0);
        assertEquals("皖A12345", row.get("carno"));
        assertEquals("刹车异响", row.get("reason"));
        assertEquals(location.getText().toString(), row.get("location"));
        assertEquals("104", row.get("userid"));
        Map<String, String> image = server.store.find("images", "path", row.get("pics"));
        // A positive size shows that the picture's bytes reached the server, not just a path.
        assertTrue(Integer.parseInt(image.get("size")) > 0);
    }
}
