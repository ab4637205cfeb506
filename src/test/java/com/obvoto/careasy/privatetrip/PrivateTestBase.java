/*
 * Gives the private-trip tests a signed-in user and helpers for finding fragments, views and list
 * rows. Before each test, signedIn puts a session row for user id 101 into the fake server's store
 * and writes the matching login fields to the app's preferences, so server and app agree on the
 * user. fragment and find search fragment and view trees for a type. row and rows read a
 * ListView's adapter with header rows skipped.
 */
package com.obvoto.careasy.privatetrip;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvoto.careasy.AppTestBase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** Private trips: the user 张三 (id 101) is signed in, as the server's session and the app's preferences hold it. */
abstract class PrivateTestBase extends AppTestBase {

    @Before
    public void signedIn() {
        Map<String, String> session = new LinkedHashMap<String, String>();
        // Same user id as the "id" preference written below.
        session.put("userid", "101");
        server.store.table("sessions").add(session);
        // commit writes synchronously, so the values are stored before any activity under test is
        // built and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info_car", Context.MODE_PRIVATE).edit()
                .putString("id", "101").putString("auth_id", "0").putString("username", "张三")
                .putString("realname", "张三").putString("phone", "13800000001").putString("organid", "1")
                .putString("islogin", "true").putString("ispaypassword", "1").commit();
    }

    /**
     * Searches two levels only: the activity's top-level fragments and their direct children. A
     * deeper fragment is not found, and a miss fails the test with AssertionError instead of
     * returning null.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(child)) {
                    return cls.cast(child);
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Depth-first: the view itself is checked before its children, and children in index order, so
     * the first match in layout order wins. Returns null when nothing matches.
     */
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

    /** The row view the list's adapter makes for this data row (headers left out). */
    static View row(ListView list, int position) {
        // Passes no recycled view, so every call makes a fresh row that is not attached to the
        // list. Data position 0 maps past the headers: with one header, row(list, 1) asks the
        // adapter for index 2.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    static int rows(ListView list) {
        // A list with no adapter yet counts as 0, which lets waitFor poll before the first load.
        // Footer views are not subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }
}
