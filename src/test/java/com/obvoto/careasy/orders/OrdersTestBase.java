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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Helpers of the order tests: applications made and moved on through the endpoints the app's screens call. */
public abstract class OrdersTestBase extends AppTestBase {

    static MainTabActivity mainScreen(String username) {
        return next(signIn(username, "123456"), MainTabActivity.class);
    }

    /** Posts a form as the app's screens send it and returns the reply, which must be a success. */
    protected static Map<String, Object> post(String path, String... fields) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                Map<String, Object> reply = new Gson().fromJson(in, new TypeToken<Map<String, Object>>() { }.getType());
                assertEquals(String.valueOf(reply.get("message")), "success", reply.get("result"));
                return reply;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The user's application as the 市内用车 form (module 1) posts it: one 轿车, for 王局长, to a unit. */
    protected static Map<String, String> submit(String userid, String organid, String upplace) {
        return submit(userid, organid, upplace, "1|1");
    }

    /** The same with the car types chosen ("id|count" joined by ","). */
    protected static Map<String, String> submit(String userid, String organid, String upplace, String cartypes) {
        Map<String, Object> reply = post("/mobileApply/doAddToCpy", "userid", userid, "index", "1", "organid", organid,
                "startusetime", "2026-12-20 09:00", "days", "1天", "renshu", "2", "upplace", upplace, "downplace", "合肥南站",
                "reason", "公务接待", "selectcartype", cartypes, "useperson", "王局长", "usepersonphone", "13900000009");
        return server.store.find("applies", "sn", (String) ((Map<?, ?>) reply.get("model")).get("sn"));
    }

    /**
     * An application of the user to the service centre (unit 2), taken on to the status by the steps
     * that lead there: 李四 approves (or refuses), 王五 sends 皖A12345 with 赵六 (whole day: 300元 with
     * 100 km, 2元/km beyond, from 1000 km), the task runs and the car is handed over at 1150 km.
     */
    protected static Map<String, String> apply(String userid, String status, String upplace) {
        Map<String, String> a = submit(userid, "2", upplace);
        if ("refuse".equals(status)) {
            post("/mobileApply/notagreeApply", "id", a.get("id"), "userid", "102", "reason", "无需用车");
        } else if (!"waitconfirm".equals(status)) {
            post("/mobileApply/agreeApply", "id", a.get("id"), "userid", "102");
        }
        if ("waitjiaoche".equals(status) || "success".equals(status)) {
            dispatch(a, "201", "104", "100:300:2", "1", "1000");
        }
        if ("success".equals(status)) {
            handOver(a, "1150");
        }
        return a;
    }

    /** 王五 sends cars with drivers, their prices (canmile:dayfee:outmilefee), discounts and start readings ("|"-joined). */
    protected static void dispatch(Map<String, String> a, String cars, String drivers, String bills, String discounts, String startwatches) {
        post("/mobileApply/submitPaiche", "userid", "103", "id", a.get("id"), "carnos", cars, "drivernos", drivers,
                "bills", bills, "discount", discounts, "startwatches", startwatches, "billtypes", "1", "billtypesname", "市内整日",
                "level", "1", "beizu", "");
    }

    /** Each car sent sets out and comes back (two points of its track) and is handed over at its end reading. */
    protected static void handOver(Map<String, String> a, String... endwatches) {
        List<Map<String, String>> cars = server.store.where("paiches", "applyid", a.get("id"));
        for (int i = 0; i < cars.size(); i++) {
            String id = cars.get(i).get("id");
            post("/mobileMyCarUse/startUseCar", "id", id, "latitude", "31.86", "longitude", "117.28");
            post("/mobileMyCarUse/endUseCar", "id", id, "latitude", "31.87", "longitude", "117.30");
            post("/mobileApply/doSaveJiaoche", "userid", "103", "id", id, "endwatch", endwatches[i], "beizu", "");
        }
    }

    static boolean has(FragmentActivity activity, Class<?> cls) {
        return shown(activity.getSupportFragmentManager().getFragments(), cls) != null;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        waitFor(() -> has(activity, cls));
        return cls.cast(shown(activity.getSupportFragmentManager().getFragments(), cls));
    }

    /** The first fragment of the class among these and their child fragments, or null. */
    private static Fragment shown(List<Fragment> fragments, Class<?> cls) {
        for (Fragment f : fragments) {
            Fragment found = cls.isInstance(f) ? f : f.isAdded() ? shown(f.getChildFragmentManager().getFragments(), cls) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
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
