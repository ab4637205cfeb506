package com.obvoto.careasy.refuel;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvoto.careasy.AppTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the refuelling tests: choosing in the option dialogs and drop-down popups. */
public abstract class RefuelTestBase extends AppTestBase {

    /** The first ListView inside a view tree. */
    static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The fragment of that class among the fragments of a manager and their children. */
    static <F extends Fragment> F fragment(FragmentManager fm, Class<F> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            F child = f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    static void clickItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Opens a chooser with the view's click and picks an item of the option dialog it shows. */
    static void pickInDialog(View opener, int position) {
        opener.performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        clickItem(listIn(d.getWindow().getDecorView()), position);
    }

    /** The popup window shown last. */
    static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens a drop-down with the view's click and picks an item of the popup it shows. */
    static void pickInPopup(View opener, int position) {
        opener.performClick();
        idle();
        PopupWindow p = latestPopup();
        clickItem(listIn(p.getContentView()), position);
    }
}
