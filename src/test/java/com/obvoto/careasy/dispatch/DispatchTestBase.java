package com.obvoto.careasy.dispatch;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvoto.careasy.AppTestBase;


import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** Helpers of the dispatch and driver tests: a stored application, list rows and dialog buttons. */
public abstract class DispatchTestBase extends AppTestBase {

    /** An application of 张三 (unit 1) sent to the service centre (unit 2), as the apply forms store it. */
    protected static Map<String, String> apply(String status) {
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("startusetime", "2030-01-02 09:00");
        a.put("days", "1天");
        a.put("renshu", "2");
        a.put("upplace", "合肥市政府");
        a.put("downplace", "合肥南站");
        a.put("reason", "送文件");
        a.put("selectcartype", "1");
        a.put("organid", "2");
        a.put("userid", "101");
        a.put("status", status);
        server.store.insert("applies", a);
        a.put("sn", "SQ" + a.get("id"));
        return a;
    }

    /** The row view of a list item (after the header views). */
    protected static View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Clicks the button with this text in the latest dialog. */
    protected static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button b = find(dialog.getWindow().getDecorView(), text);
        b.performClick();
    }

    private static Button find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** A fragment of a class shown anywhere in the activity (child fragments included). */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            T found = inside(f, cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T inside(Fragment f, Class<T> cls) {
        if (cls.isInstance(f)) {
            return (T) f;
        }
        if (f.isAdded()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                T found = inside(c, cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String status(Map<String, String> a) {
        return server.store.find("applies", "id", a.get("id")).get("status");
    }

    protected static void select(Spinner spinner, int position) {
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
    }

    /** Lets the requests that a selection starts (and the selections they make) run out. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    protected static void pick(AutoCompleteTextView field, int position) {
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > position && field.getOnItemClickListener() != null);
        field.getOnItemClickListener().onItemClick(null, null, position, position);
    }
}
