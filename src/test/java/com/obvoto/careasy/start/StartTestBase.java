package com.obvoto.careasy.start;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainTabActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Helpers of the main-screen and account tests. */
abstract class StartTestBase extends AppTestBase {

    /** Signs in and opens the main screen; returns once its own re-login has shown the user's name. */
    static MainTabActivity mainScreen(String username) {
        MainTabActivity main = next(signIn(username, "123456"), MainTabActivity.class);
        String realname = server.store.find("users", "username", username).get("realname");
        waitFor(() -> realname.equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        return main;
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the button with this text in the dialog shown last. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text + " in the dialog");
        }
        button.performClick();
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last SMS the server "sent" to the phone. */
    static String lastSms(String phone) {
        Map<String, String> last = null;
        for (Map<String, String> sms : server.store.where("sms", "phone", phone)) {
            last = sms;
        }
        return last == null ? null : last.get("text").replaceAll("\\D", "");
    }
}
