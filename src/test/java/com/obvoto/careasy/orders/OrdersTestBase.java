package com.obvoto.careasy.orders;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.activity.MainTabActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** Helpers of the order tests: applications stored as the apply forms send them. */
abstract class OrdersTestBase extends AppTestBase {

    static MainTabActivity mainScreen(String username) {
        return next(signIn(username, "123456"), MainTabActivity.class);
    }

    /** Stores an application of the user (users.id) in the given state, as ApplyHandler keeps them. */
    static Map<String, String> apply(String userid, String status, String upplace) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("startusetime", "2026-12-20 09:00");
        row.put("upplace", upplace);
        row.put("downplace", "合肥南站");
        row.put("reason", "公务接待");
        row.put("days", "1天");
        row.put("renshu", "2");
        row.put("useperson", "张三");
        row.put("usepersonphone", "13800000001");
        row.put("selectcartype", "1|轿车||1");
        row.put("organid", "2");
        row.put("userid", userid);
        row.put("status", status);
        row.put("applytime", "2026-12-17 08:00");
        server.store.insert("applies", row);
        row.put("sn", "1M20261217" + row.get("id"));
        return row;
    }

    static boolean has(FragmentActivity activity, Class<?> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return true;
            }
        }
        return false;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        waitFor(() -> has(activity, cls));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Shows the tab at this position of a tab screen and returns its fragment once it is there. */
    static <T extends Fragment> T tab(FragmentActivity activity, int position, Class<T> cls) {
        fragment(activity, cls);
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(position, false);
        idle();
        return fragment(activity, cls);
    }

    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row view a list's adapter makes for the data row at this position (headers left out). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Clicks the button with this text in the dialog shown last. */
    static void clickDialogButton(String text) {
        idle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Button button = findButton(root, text);
        if (button == null) {
            throw new AssertionError("no button " + text + " in the dialog");
        }
        button.performClick();
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Rows shown by a list, headers left out. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }
}
