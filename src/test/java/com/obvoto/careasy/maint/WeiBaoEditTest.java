package com.obvoto.careasy.maint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.utils.imageselector.bean.SingleImage;
import com.obvoto.careasy.weibao.activity.WeiBaoMainActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoModifyOrderActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoOrderFragmentActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoShenHeDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
        server.store.table("sessions").add(Collections.singletonMap("userid", "101"));
        WeiBaoOrderFragmentActivity orders = Robolectric.buildActivity(WeiBaoOrderFragmentActivity.class).setup().get();
        waitFor(() -> {
            idle();
            ListView list = (ListView) orders.findViewById(R.id.elv_check);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 5;
        });
        ListView list = (ListView) orders.findViewById(R.id.elv_check);
        list.getAdapter().getView(1, null, list).performClick();
        WeiBaoShenHeDetailActivity detail = next(orders, WeiBaoShenHeDetailActivity.class);
        waitFor(() -> "皖A8M001".contentEquals(((TextView) detail.findViewById(R.id.tv_carno)).getText()));

        detail.findViewById(R.id.modify).performClick();
        WeiBaoModifyOrderActivity edit = next(detail, WeiBaoModifyOrderActivity.class);
        waitFor(() -> "86500".contentEquals(((EditText) edit.findViewById(R.id.ed_mile)).getText()));
        ((EditText) edit.findViewById(R.id.ed_mile)).setText("87000");
        ((EditText) edit.findViewById(R.id.ed_beizhu)).setText("顺便检查刹车");
        // a picture from the gallery is uploaded at once
        File picture = new File(edit.getCacheDir(), "car.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E88E5);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        GridView pictures = (GridView) edit.findViewById(R.id.picgridview);
        pictures.performItemClick(null, 0, 0);
        ShadowActivity shadow = Shadows.shadowOf(edit);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> ((SingleImage) pictures.getAdapter().getItem(0)).getUploadedPath() != null);
        edit.findViewById(R.id.submit).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.submit_dialog).performClick();
        waitFor(edit::isFinishing);

        Map<String, String> a = server.store.find("weibao_applies", "id", "671");
        assertEquals("87000", a.get("mile"));
        assertEquals("顺便检查刹车", a.get("repairNote"));
        assertEquals("小保养", a.get("maintainContent"));
        assertEquals("合肥庐阳汽车维修厂", server.store.where("weibao_orders", "applyId", "671").get(0).get("repairOrganName"));
        // the application keeps the picture's address, where the uploaded file is served
        Map<String, String> image = server.store.table("images").get(0);
        assertEquals(image.get("path"), JsonParser.parseString(a.get("applyFileList")).getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString());
        HttpURLConnection fetch = (HttpURLConnection) new URL(image.get("path")).openConnection();
        assertEquals("image/jpeg", fetch.getContentType());
        assertEquals(Integer.parseInt(image.get("size")), fetch.getInputStream().readAllBytes().length);
    }

    @Test
    public void aCarWithoutRepairHistoryFillsTheApplyForm() {
        server.store.table("sessions").add(Collections.singletonMap("userid", "101"));
        WeiBaoMainActivity module = Robolectric.buildActivity(WeiBaoMainActivity.class).setup().get();
        waitFor(() -> module.findViewById(R.id.rl_order).getVisibility() == View.VISIBLE);
        View carNo = module.findViewById(R.id.tv_carno);
        waitFor(() -> {
            carNo.performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitFor(() -> "别克".contentEquals(((EditText) module.findViewById(R.id.ed_brand)).getText()));
        assertEquals("GL8 2.0T", ((EditText) module.findViewById(R.id.ed_model)).getText().toString());
        assertEquals("52300", ((EditText) module.findViewById(R.id.ed_mile)).getText().toString());
    }
}
