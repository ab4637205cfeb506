package com.obvoto.careasy.apply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.applycarfragment.AppCarRentCompanyFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Every module page of 申请用车 (but the rent list, see RentCompanyTest) submits an application. */
public class AllModulesTest extends ApplyTestBase {

    @Test
    public void eachModulePageSubmits() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.pagerindicator);
        int stored = 0;
        for (int i = 0; i < Constant.APPLYCAR_MODEULE.length; i++) {
            if (Constant.APPLYCAR_MODEULE[i] == AppCarRentCompanyFragment.class) {
                continue;
            }
            tabs.getChildAt(i).performClick();
            idle();
            @SuppressWarnings("unchecked")
            Fragment form = page(screen, (Class<Fragment>) Constant.APPLYCAR_MODEULE[i]);
            View v = form.getView();
            String name = form.getClass().getSimpleName();
            pick(v.findViewById(R.id.usepersondept), "办公室");
            pick(v.findViewById(R.id.useperson), "张三");
            if (v.findViewById(R.id.shenhespan) != null) {
                pick(v.findViewById(R.id.shenhespan), "李四");
                pick(v.findViewById(R.id.qianpispan), "李四");
            }
            pickTime("2026-12-2" + (i % 10) + " 10:00");
            type(v, R.id.txt_usecarlong, "1");
            type(v, R.id.up_location, "合肥市政府");
            type(v, R.id.ed_reason, "公务出行 " + name);
            CarTypeModel car = new CarTypeModel();
            car.setId("1");
            car.setTypename("轿车");
            car.setCarno("皖A12345");
            car.setSelectedCount(1);
            car.setIszhuanche("0");
            ArrayList<CarTypeModel> cars = new ArrayList<CarTypeModel>();
            cars.add(car);
            Bundle picked = new Bundle();
            picked.putString("flag", "1");
            picked.putSerializable("selectModels", cars);
            picked.putSerializable("carTypeModels", cars);
            form.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtras(picked));

            Dialog before = ShadowDialog.getLatestDialog();
            v.findViewById(R.id.submit).performClick();
            idle();
            Dialog confirm = ShadowDialog.getLatestDialog();
            View ok = confirm == null || confirm == before ? null : confirm.findViewById(R.id.submit_dialog);
            assertNotNull(name + " refused: " + ShadowToast.getTextOfLatestToast(), ok);
            ok.performClick();
            final int expected = ++stored;
            waitFor(() -> applies().size() == expected);
            assertEquals("公务出行 " + name, applies().get(expected - 1).get("reason"));
            assertEquals("waitconfirm", applies().get(expected - 1).get("status"));
        }
        assertEquals(14, stored);
    }
}
