/*
 * Covers the rent-company apply flows. The first test goes from the apply main screen's
 * rent-company page to the city picker and adds one company. It then returns, applies to that
 * company through the full form, and checks both the stored order and the first entry of the
 * user's order list. The other two tests open the 铜陵 and 黄山 rent forms directly with user and rent
 * organ extras. One submits with a car type fed back by reflection; the other only checks that a
 * picked driver shows in the driver grid.
 */
package com.obvoto.careasy.apply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarHuangShanToCompanyActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarToCompanyActivity;
import com.obvoto.careasy.activity.applycar.ApplyTonglingRentActivity;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.activity.applycar.CityRentSelectActivity;
import com.obvoto.careasy.fragment.applycarfragment.AppCarRentCompanyFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RentCompanyTest extends ApplyTestBase {

    @Test
    public void rentCompanyOfACityIsAddedAndAppliedTo() {
        ApplyCarMainActivity screen = openApplyScreen("zhangsan");
        ((LinearLayout) screen.findViewById(R.id.pagerindicator)).getChildAt(10).performClick();
        // idle lets the page change settle before the fragment is looked up.
        idle();
        AppCarRentCompanyFragment companies = page(screen, AppCarRentCompanyFragment.class);
        companies.getView().findViewById(R.id.addmore).performClick();

        // the first city is shown with its rent companies; tick one and add it
        CityRentSelectActivity cities = next(screen, CityRentSelectActivity.class);
        // The city details fragment and its view appear asynchronously, so both must exist before
        // the list is read.
        waitFor(() -> cities.getFragmentManager().findFragmentById(R.id.city_details_content) != null
                && cities.getFragmentManager().findFragmentById(R.id.city_details_content).getView() != null);
        View rents = cities.getFragmentManager().findFragmentById(R.id.city_details_content).getView();
        ListView list = (ListView) rents.findViewById(R.id.listView);
        // Exactly one rent company is expected for the first city.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_select).performClick();
        rents.findViewById(R.id.btn_add).performClick();
        // Adding a company must finish the city picker.
        assertTrue(cities.isFinishing());

        // back on the apply screen the company is listed; applying to it opens the rent form
        applyScreen.pause().resume();
        ListView mine = (ListView) companies.getView().findViewById(R.id.rentlistView);
        // Exactly one row is expected: the company just added.
        assertEquals(1, mine.getAdapter().getCount());
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.rl_leacompany).performClick();
        ApplyCarToCompanyActivity form = next(screen, ApplyCarToCompanyActivity.class);
        View v = form.getWindow().getDecorView();
        pick(v.findViewById(R.id.usepersondept), "办公室");
        pick(v.findViewById(R.id.useperson), "李四");
        pickTime("2026-12-22 14:00");
        type(v, R.id.txt_usecarlong, "1");
        type(v, R.id.up_location, "合肥市政府");
        type(v, R.id.ed_reason, "公务接待");
        v.findViewById(R.id.selectcartype).performClick();
        // The first car type from the picker is handed back to the form before submit.
        giveBack(form, pickFirstCarType(form));
        v.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit_dialog).performClick();
        waitFor(() -> applies().size() == 1);

        Map<String, String> a = applies().get(0);
        // The order goes to organ 3, the same rent organ that the other tests pass as rentorganid.
        assertEquals("3", a.get("organid"));
        // 3|1 is the pipe form of the chosen type with a count of one.
        assertEquals("3|1", a.get("selectcartype"));
        assertEquals("李四", a.get("useperson"));
        assertEquals("waitconfirm", a.get("status"));
        // The new order must also lead the user's order list, with the typed pickup place.
        assertEquals("合肥市政府", firstOfMyOrders(R.id.uplocation));
    }

    @Test
    public void tonglingRentFormSubmits() {
        signIn("zhangsan", "123456");
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ApplyTonglingRentActivity.class)
                .putExtra("userid", "101").putExtra("rentorganid", "3").putExtra("organname", "安徽省汽车租赁公司");
        ApplyTonglingRentActivity form = org.robolectric.Robolectric.buildActivity(ApplyTonglingRentActivity.class, open).setup().get();
        View v = form.getWindow().getDecorView();
        pick(v.findViewById(R.id.usepersondept), "办公室");
        pick(v.findViewById(R.id.useperson), "张三");
        pickTime("2026-12-23 08:00");
        type(v, R.id.txt_usecarlong, "2");
        type(v, R.id.up_location, "合肥市政府");
        type(v, R.id.ed_reason, "会议");
        CarTypeModel car = new CarTypeModel();
        car.setId("3");
        car.setTypename("中巴车");
        // The car model is built by hand, with id 3, a type name and a selected count, instead of
        // going through the picker.
        car.setSelectedCount(1);
        ArrayList<CarTypeModel> cars = new ArrayList<CarTypeModel>();
        cars.add(car);
        Bundle picked = new Bundle();
        picked.putString("flag", "1");
        picked.putSerializable("selectModels", cars);
        picked.putSerializable("carTypeModels", cars);
        // Feeds the choice through reflection with flag 1 and the same list under both keys.
        ReflectionHelpers.callInstanceMethod(form, "onActivityResult", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().putExtras(picked)));
        v.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit_dialog).performClick();
        waitFor(() -> applies().size() == 1);
        assertEquals("3", applies().get(0).get("organid"));
        assertEquals("会议", applies().get(0).get("reason"));
        assertEquals("waitconfirm", applies().get(0).get("status"));
    }

    @Test
    public void huangshanRentFormTakesTheDriversPicked() {
        signIn("zhangsan", "123456");
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ApplyCarHuangShanToCompanyActivity.class)
                .putExtra("userid", "101").putExtra("rentorganid", "3").putExtra("organname", "安徽省汽车租赁公司");
        ApplyCarHuangShanToCompanyActivity form = org.robolectric.Robolectric.buildActivity(ApplyCarHuangShanToCompanyActivity.class, open).setup().get();
        // Clicking selectdriver opens the driver picker; its first driver is handed back to the
        // form.
        form.findViewById(R.id.selectdriver).performClick();
        giveBack(form, pickFirstDriver(form));
        GridView drivers = (GridView) form.findViewById(R.id.drivergridView);
        // One picked driver gives exactly one grid item.
        assertEquals(1, drivers.getAdapter().getCount());
    }
}
