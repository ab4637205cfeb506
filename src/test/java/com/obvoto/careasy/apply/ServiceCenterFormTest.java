package com.obvoto.careasy.apply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarToOtherServiceCenterActivity;
import com.obvoto.careasy.activity.applycar.userperson.ApplyCarUserPersonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ServiceCenterFormTest extends ApplyTestBase {

    @Test
    public void otherServiceCentreFormSubmits() {
        signIn("zhangsan", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApplyCarToOtherServiceCenterActivity.class)
                .putExtra("userid", "101").putExtra("rentorganid", "3").putExtra("organname", "安徽省汽车租赁公司");
        ApplyCarToOtherServiceCenterActivity form = Robolectric.buildActivity(ApplyCarToOtherServiceCenterActivity.class, open).setup().get();
        View v = form.getWindow().getDecorView();

        // the passenger field opens the passenger picker
        v.findViewById(R.id.usepersonName).performClick();
        assertEquals(ApplyCarUserPersonActivity.class.getName(),
                Shadows.shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        pick(v.findViewById(R.id.usepersondept), "办公室");
        pick(v.findViewById(R.id.useperson), "李四");
        pickTime("2026-12-24 09:00");
        type(v, R.id.txt_personnum, "2");
        type(v, R.id.txt_usecarlong, "1");
        type(v, R.id.up_location, "合肥市政府");
        type(v, R.id.down_location, "合肥南站");
        type(v, R.id.ed_reason, "公务接待");
        // car types: the service centre cooperates, so the car type picker opens
        v.findViewById(R.id.selectcartype).performClick();
        waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivityForResult() != null);
        Activity picker = pickFirstCarType(form);
        ReflectionHelpers.callInstanceMethod(form, "onActivityResult", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, Shadows.shadowOf(picker).getResultCode()),
                ClassParameter.from(Intent.class, Shadows.shadowOf(picker).getResultIntent()));
        v.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit_dialog).performClick();
        waitFor(() -> applies().size() == 1);

        Map<String, String> a = applies().get(0);
        assertEquals("3", a.get("organid"));
        assertEquals("李四", a.get("useperson"));
        assertEquals("合肥南站", a.get("downplace"));
        assertEquals("waitconfirm", a.get("status"));
    }
}
