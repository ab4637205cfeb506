/*
 * Robolectric tests that drive the maintenance module's screens against the base class's server
 * store. Each test follows the same pattern. It adds a session row so that screens built
 * afterwards act as that user. It builds an activity and waits for its asynchronous loads. It
 * clicks through the screens the way a user would. Finally it asserts on the rows the store ends
 * up holding. pickDate works the date dialog that was shown last, and handedOver rebuilds a
 * started screen from a parcelled copy of its intent.
 */
package com.obvoto.careasy.maint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.utils.imageselector.bean.SingleImage;
import com.obvoto.careasy.view.DateTimePickerDialog;
import com.obvoto.careasy.weibao.activity.WeiBaoChooseFactoryActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoMainActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoModifyOrderActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoModifyProjectActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoOrderFragmentActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoShenHeDetailActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoWXAndBYProjectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Maintenance module (weibao): a new application is opened from the order list and edited. */
public class WeiBaoEditTest extends AppTestBase {

    @Test
    public void newApplicationEditedFromDetail() throws Exception {
        // The session must be stored before buildActivity, because the screen reads the user while
        // it is being set up.
        server.store.table("sessions").add(Collections.singletonMap("userid", "101"));
        WeiBaoOrderFragmentActivity orders = Robolectric.buildActivity(WeiBaoOrderFragmentActivity.class).setup().get();
        // idle() runs inside the condition, so queued main-thread work keeps running until the
        // list shows exactly five rows.
        waitFor(() -> {
            idle();
            ListView list = (ListView) orders.findViewById(R.id.elv_check);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 5;
        });
        ListView list = (ListView) orders.findViewById(R.id.elv_check);
        // The row view is made straight from the adapter and clicked, rather than clicked through
        // the list. Position 1 is the second row.
        list.getAdapter().getView(1, null, list).performClick();
        WeiBaoShenHeDetailActivity detail = next(orders, WeiBaoShenHeDetailActivity.class);
        waitFor(() -> "皖A8M001".contentEquals(((TextView) detail.findViewById(R.id.tv_carno)).getText()));

        detail.findViewById(R.id.modify).performClick();
        WeiBaoModifyOrderActivity edit = next(detail, WeiBaoModifyOrderActivity.class);
        // Waiting until the loaded mileage shows means a late load cannot overwrite the values
        // typed next.
        waitFor(() -> "86500".contentEquals(((EditText) edit.findViewById(R.id.ed_mile)).getText()));
        ((EditText) edit.findViewById(R.id.ed_mile)).setText("87000");
        ((EditText) edit.findViewById(R.id.ed_beizhu)).setText("顺便检查刹车");
        // a picture from the gallery is uploaded at once
        File picture = new File(edit.getCacheDir(), "car.jpg");
        // A 40×30 bitmap filled with one colour and saved as JPEG at quality 90 gives the picker
        // result a real image file to upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E88E5);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        GridView pictures = (GridView) edit.findViewById(R.id.picgridview);
        // Clicking grid cell 0 must start a pick-for-result, and the next assertion checks that
        // its action is ACTION_PICK.
        pictures.performItemClick(null, 0, 0);
        ShadowActivity shadow = Shadows.shadowOf(edit);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the file's Uri to the screen as the gallery's answer, as if the
        // user had picked it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload is finished once the first SingleImage has an uploaded path. Submitting
        // before then could send the application without its picture.
        waitFor(() -> ((SingleImage) pictures.getAdapter().getItem(0)).getUploadedPath() != null);
        edit.findViewById(R.id.submit).performClick();
        // Submit opens a confirmation dialog, and nothing is saved until its confirm button is
        // clicked.
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.submit_dialog).performClick();
        // The screen finishes only after the save, so the store can be read once this returns.
        waitFor(edit::isFinishing);

        Map<String, String> a = server.store.find("weibao_applies", "id", "671");
        assertEquals("87000", a.get("mile"));
        assertEquals("顺便检查刹车", a.get("repairNote"));
        // The maintenance content was never edited, so it must keep its stored value.
        assertEquals("小保养", a.get("maintainContent"));
        assertEquals("合肥庐阳汽车维修厂", server.store.where("weibao_orders", "applyId", "671").get(0).get("repairOrganName"));
        // the application keeps the picture's address, where the uploaded file is served
        Map<String, String> image = server.store.table("images").get(0);
        // applyFileList holds a JSON array, and the url of its first object must equal the path of
        // the first stored image.
        assertEquals(image.get("path"), JsonParser.parseString(a.get("applyFileList")).getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString());
        // Fetching that path over HTTP proves the file is served as JPEG with exactly the stored
        // number of bytes.
        HttpURLConnection fetch = (HttpURLConnection) new URL(image.get("path")).openConnection();
        assertEquals("image/jpeg", fetch.getContentType());
        assertEquals(Integer.parseInt(image.get("size")), fetch.getInputStream().readAllBytes().length);
    }

    @Test
    public void aCarWithoutRepairHistoryFillsTheApplyForm() {
        server.store.table("sessions").add(Collections.singletonMap("userid", "101"));
        WeiBaoMainActivity module = Robolectric.buildActivity(WeiBaoMainActivity.class).setup().get();
        // rl_order turning visible marks the module as loaded, and other controls are used only
        // after that.
        waitFor(() -> module.findViewById(R.id.rl_order).getVisibility() == View.VISIBLE);
        View carNo = module.findViewById(R.id.tv_carno);
        // The car number is clicked on every poll until an AlertDialog is showing, since the car
        // list may arrive after the first click.
        waitFor(() -> {
            carNo.performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // Item 1 is the second car offered. Choosing it must fill brand, model and mileage.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitFor(() -> "别克".contentEquals(((EditText) module.findViewById(R.id.ed_brand)).getText()));
        assertEquals("GL8 2.0T", ((EditText) module.findViewById(R.id.ed_model)).getText().toString());
        assertEquals("52300", ((EditText) module.findViewById(R.id.ed_mile)).getText().toString());
    }

    /** Picks the date on the date dialog shown last (month from 0, as the dialog has it). */
    private static void pickDate(int year, int month, int day) {
        // The dialog shown last is cast to DateTimePickerDialog, so this works only right after a
        // date field has been clicked.
        DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        // The private field "picker" is read by reflection, and the date is set on it directly.
        ReflectionHelpers.<DatePicker>getField(dialog, "picker").updateDate(year, month, day);
        // The last child of the picker's parent is cast to Button and clicked as the confirm
        // button; idle() then lets the callback run.
        android.view.ViewGroup root = (android.view.ViewGroup) ReflectionHelpers.<DatePicker>getField(dialog, "picker").getParent();
        ((Button) root.getChildAt(root.getChildCount() - 1)).performClick();
        idle();
    }

    @Test
    public void purchaseDatePickedAfterTheLastMaintenanceDateKeepsItsMonth() {
        server.store.table("sessions").add(Collections.singletonMap("userid", "101"));
        WeiBaoMainActivity module = Robolectric.buildActivity(WeiBaoMainActivity.class).setup().get();
        waitFor(() -> module.findViewById(R.id.rl_order).getVisibility() == View.VISIBLE);
        module.findViewById(R.id.tv_last_baoyang_time).performClick();
        // The dialog counts months from 0, so month 4 shows as "05": (2020, 4, 10) becomes
        // "2020-05-10".
        pickDate(2020, 4, 10);
        assertEquals("2020-05-10", ((TextView) module.findViewById(R.id.tv_last_baoyang_time)).getText().toString());
        module.findViewById(R.id.tv_buy_time).performClick();
        // A second pick on another field must show its own month: month 2 becomes "03", not the
        // "05" picked before.
        pickDate(2018, 2, 5);
        assertEquals("2018-03-05", ((TextView) module.findViewById(R.id.tv_buy_time)).getText().toString());
    }

    /** The screen the given one started, its intent handed over through a parcel as Android does (list extras are copies). */
    private static <T extends Activity> T handedOver(Activity from, Class<T> cls) {
        // The intent's target class is checked first, so a wrong screen fails here rather than
        // later.
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Writing the intent to a parcel, rewinding to position 0 and reading it back gives the
        // new screen copies of the extras, so changes it makes do not reach the caller's objects.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** The checker (李四, unit 1, whose settings let him change items and factories) changes a new application's. */
    @Test
    public void checkerChangesItemsAndFactories() {
        // User 102 signs in here, whose settings allow items and factories to be changed.
        server.store.table("sessions").add(Collections.singletonMap("userid", "102"));
        WeiBaoMainActivity module = Robolectric.buildActivity(WeiBaoMainActivity.class).setup().get();
        waitFor(() -> module.findViewById(R.id.rl_order).getVisibility() == View.VISIBLE);
        module.findViewById(R.id.rb_shenhe).performClick();
        // A one-element array lets the lambda store the list it finds, since a plain local
        // variable captured by a lambda cannot be reassigned.
        ListView[] waiting = new ListView[1];
        waitFor(() -> {
            idle();
            // Only a page of the visible tab that already has a view is used, and the first one
            // found is kept.
            for (Fragment tab : module.getSupportFragmentManager().getFragments()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (tab.isVisible() && page.getView() != null && waiting[0] == null) {
                        waiting[0] = (ListView) page.getView().findViewById(R.id.elv_check);
                    }
                }
            }
            // A count above the header count means at least one real row has loaded.
            return waiting[0] != null && waiting[0].getAdapter() != null && waiting[0].getAdapter().getCount() > waiting[0].getHeaderViewsCount();
        });
        // Index getHeaderViewsCount() is the first data row, after any header rows.
        waiting[0].getAdapter().getView(waiting[0].getHeaderViewsCount(), null, waiting[0]).performClick();
        WeiBaoShenHeDetailActivity check = next(module, WeiBaoShenHeDetailActivity.class);
        // The change-items button appears only once the detail has loaded for a user allowed to
        // change it.
        waitFor(() -> check.findViewById(R.id.modify_project).getVisibility() == View.VISIBLE);

        check.findViewById(R.id.modify_project).performClick();
        WeiBaoModifyProjectActivity edit = next(check, WeiBaoModifyProjectActivity.class);
        // Both the items section and the factory section must be visible, and the current item
        // shown, before anything is clicked.
        waitFor(() -> edit.findViewById(R.id.ll_project).getVisibility() == View.VISIBLE
                && edit.findViewById(R.id.ll_factory).getVisibility() == View.VISIBLE
                && "小保养".contentEquals(((TextView) edit.findViewById(R.id.tv_baoyang)).getText()));
        edit.findViewById(R.id.tv_baoyang).performClick();
        // The items screen is rebuilt from a parcelled intent, so it works on copies of the lists
        // it is given.
        WeiBaoWXAndBYProjectActivity items = handedOver(edit, WeiBaoWXAndBYProjectActivity.class);
        ListView offered = (ListView) items.findViewById(R.id.listView);
        waitFor(() -> offered.getAdapter() != null && offered.getAdapter().getCount() > 0);
        ((EditText) items.findViewById(R.id.et_content)).setText("更换雨刮");
        // Submitting adds the typed item, and idle() runs pending work before the company list is
        // read.
        items.findViewById(R.id.submit).performClick();
        idle();
        ListView chosen = (ListView) edit.findViewById(R.id.listview_company);
        // Clicking the first company row starts the factory chooser.
        chosen.performItemClick(chosen.getAdapter().getView(0, null, chosen), 0, 0);
        WeiBaoChooseFactoryActivity factories = handedOver(edit, WeiBaoChooseFactoryActivity.class);
        ListView rows = (ListView) factories.findViewById(R.id.listView);
        // Exactly three factories are offered, and choose-all selects every one of them.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        factories.findViewById(R.id.iv_choose_all).performClick();
        idle();
        factories.findViewById(R.id.submit).performClick();
        idle();
        edit.findViewById(R.id.submit).performClick();
        waitFor(edit::isFinishing);

        // The stored content keeps the old item and appends the new one, joined by "|".
        assertEquals("小保养|更换雨刮", server.store.find("weibao_applies", "id", "671").get("maintainContent"));
        // One order row is stored for each of the three chosen factories.
        assertEquals(3, server.store.where("weibao_orders", "applyId", "671").size());
    }
}
