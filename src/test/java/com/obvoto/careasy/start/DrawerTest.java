/*
 * Checks the side drawer of the main screen. The first test reads the user's name there and runs
 * the avatar flow: a chooser dialog, a gallery pick, a crop, then an upload. After the upload it
 * checks the server's image record, the user's picture path and the locally saved file. A second
 * sign-in must show the picture again. The second test checks that signing out returns to login
 * and marks the user signed out in preferences.
 */
package com.obvoto.careasy.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DrawerTest extends StartTestBase {

    @Test
    public void drawerShowsUserAndUploadsNewAvatar() {
        MainTabActivity main = mainScreen("zhangsan");
        assertEquals("张三", ((TextView) main.findViewById(R.id.name)).getText().toString());

        // Tapping the login view opens a dialog whose gallery entry starts an ACTION_PICK request.
        main.findViewById(R.id.login).performClick();
        clickInDialog(main.getString(R.string.choose_from_gallery));
        ShadowActivity shadow = Shadows.shadowOf(main);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returning a picked image makes the screen start a crop request in turn.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A 250×250 bitmap filled with one colour serves as the crop result, so the upload has
        // non-empty data.
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFF1E88E5);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        waitFor(() -> main.getString(R.string.shangchuansuccess).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> user = server.store.find("users", "username", "zhangsan");
        // The upload must create an image row for user id 101 whose path becomes the user's pic
        // and whose size is above zero.
        Map<String, String> image = server.store.find("images", "userid", "101");
        assertEquals(image.get("path"), user.get("pic"));
        assertTrue(Integer.parseInt(image.get("size")) > 0);
        // The local copy's path is kept under "pic" in user_info_car and must name an existing
        // file.
        String saved = main.getSharedPreferences("user_info_car", Context.MODE_PRIVATE).getString("pic", "");
        assertTrue(new java.io.File(saved).isFile());

        // from the next sign-in the drawer shows the picture again, fetched from its address
        MainTabActivity again = mainScreen("zhangsan");
        ImageView head = (ImageView) again.findViewById(R.id.headimg);
        waitFor(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void signOutReturnsToLoginAndClearsSignIn() {
        MainTabActivity main = mainScreen("zhangsan");
        main.findViewById(R.id.logout).performClick();
        // Lets the sign-out work finish before the started intent and the finishing state are
        // read.
        idle();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("false", main.getSharedPreferences("user_info_car", Context.MODE_PRIVATE).getString("islogin", ""));
    }
}
