/*
 * Exercises the service-centre side of car applications: choosing a city's service centre into the
 * locally kept selection, opening the other-service-centre form from that selection and submitting
 * it, re-sending edited stored orders through each edit screen, and choosing a rent company from
 * the city grid. The tests share the server store and the local LeaCompanySelectDao data through
 * ApplyTestBase. Most tests first delete the kept centre with id "3", so that a later choice
 * yields exactly one kept row. chooseTheCentre is the shared step: it waits for
 * CityServiceCenterActivity's detail fragment and its one-row list, ticks that row and presses
 * add.
 */
package com.obvoto.careasy.apply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarToOtherCityCompanyActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarToOtherServiceCenterActivity;
import com.obvoto.careasy.activity.applycar.userperson.ApplyCarUserPersonActivity;

import android.widget.GridView;
import android.widget.ListView;

import com.obvoto.careasy.activity.CityLeaCompanyActivity;
import com.obvoto.careasy.activity.CitySelActivity;
import com.obvoto.careasy.activity.applycar.CityServiceCenterActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarProvinceInnerActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityOtherCompanyActivity;
import com.obvoto.careasy.dao.LeaCompanySelectDao;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.fragment.applycarfragment.ApplyCarServiceCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ServiceCenterFormTest extends ApplyTestBase {

    /** In the centres of the city the screen shows: ticks the one centre and adds it. */
    private static void chooseTheCentre(CityServiceCenterActivity cities) {
        // Two waits are needed in order: the fragment in city_details_content must exist and have
        // a view before its listView can be looked up, and only then can the adapter be polled.
        waitFor(() -> cities.getFragmentManager().findFragmentById(R.id.city_details_content) != null
                && cities.getFragmentManager().findFragmentById(R.id.city_details_content).getView() != null);
        waitFor(() -> {
            View shown = cities.getFragmentManager().findFragmentById(R.id.city_details_content).getView();
            ListView rows = (ListView) shown.findViewById(R.id.listView);
            // Exactly one centre is expected, so any other count keeps the wait going, and row 0
            // below is always that centre.
            return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
        });
        // idle() is called before the row is built, so work still queued on the main looper has
        // run first.
        idle();
        View centres = cities.getFragmentManager().findFragmentById(R.id.city_details_content).getView();
        ListView list = (ListView) centres.findViewById(R.id.listView);
        // getView(0, null, list) builds a fresh row from the adapter instead of reading an
        // on-screen child, so the click reaches whatever listener the adapter put on that row's
        // cb_select.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_select).performClick();
        // btn_add stores the ticked centre; serviceCentreOfACityIsChosenAndKept checks that this
        // both finishes the activity and saves the centre for organid "1" and userid "101".
        centres.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void otherServiceCentreFormSubmits() {
        signIn("zhangsan", "123456");
        // Clearing centre "3" keeps a choice left over from another test from showing up as a
        // second row on the chosen-centres page.
        new LeaCompanySelectDao(RuntimeEnvironment.getApplication()).deleteLeaCompany("3");
        // the page of chosen service centres (nothing hosts it: a plain host as the program would give it)
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ApplyCarServiceCenterFragment page = new ApplyCarServiceCenterFragment();
        // commitNow attaches the fragment synchronously, so page.getView() on the next line is not
        // null.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.getView().findViewById(R.id.addmore).performClick();
        // next() yields the activity that the addmore click started from the host, and
        // chooseTheCentre adds the one centre there.
        chooseTheCentre(next(host.get(), CityServiceCenterActivity.class));
        // The host is paused and resumed after the choice, so the page runs its resume path again
        // before the chosen-centres list is read.
        host.pause().resume();
        ListView chosen = (ListView) page.getView().findViewById(R.id.rentlistView);
        waitFor(() -> chosen.getAdapter() != null && chosen.getAdapter().getCount() == 1);
        // Clicking the single chosen centre opens ApplyCarToOtherServiceCenterActivity for that
        // centre.
        chosen.getAdapter().getView(0, null, chosen).performClick();
        ApplyCarToOtherServiceCenterActivity form = next(host.get(), ApplyCarToOtherServiceCenterActivity.class);
        View v = form.getWindow().getDecorView();

        // the passenger field opens the passenger picker
        v.findViewById(R.id.usepersonName).performClick();
        // The intent is read with getNextStartedActivityForResult, so the passenger picker must be
        // started for a result and not with a plain startActivity.
        assertEquals(ApplyCarUserPersonActivity.class.getName(),
                Shadows.shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the applicant's own department and he himself come first; another person of it is picked
        waitFor(() -> "张三".equals(((android.widget.TextView) v.findViewById(R.id.useperson)).getText().toString()));
        assertEquals("办公室", ((android.widget.TextView) v.findViewById(R.id.usepersondept)).getText().toString());
        pick(v.findViewById(R.id.useperson), "李四");
        pickTime("2026-12-24 09:00");
        type(v, R.id.txt_personnum, "2");
        type(v, R.id.txt_usecarlong, "1");
        type(v, R.id.up_location, "合肥市政府");
        type(v, R.id.down_location, "合肥南站");
        type(v, R.id.ed_reason, "公务接待");
        // car types: the service centre cooperates, so the car type picker opens
        v.findViewById(R.id.selectcartype).performClick();
        // The car-type picker is only handed to pickFirstCarType after a for-result start has been
        // recorded.
        waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivityForResult() != null);
        Activity picker = pickFirstCarType(form);
        // The form's protected onActivityResult is called by reflection with request code 0 and
        // the picker's own result code and intent, standing in for the delivery Android makes when
        // the picker finishes.
        ReflectionHelpers.callInstanceMethod(form, "onActivityResult", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, Shadows.shadowOf(picker).getResultCode()),
                ClassParameter.from(Intent.class, Shadows.shadowOf(picker).getResultIntent()));
        v.findViewById(R.id.submit).performClick();
        // Submit only shows a confirmation dialog; nothing is sent until its submit_dialog button
        // is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit_dialog).performClick();
        // The wait ends only when exactly one application is stored, so a double send would keep
        // it waiting.
        waitFor(() -> applies().size() == 1);

        Map<String, String> a = applies().get(0);
        // organid "3" is the centre chosen above, so the application went to that service centre.
        assertEquals("3", a.get("organid"));
        assertEquals("李四", a.get("useperson"));
        assertEquals("合肥南站", a.get("downplace"));
        // A freshly submitted application is expected to start in status "waitconfirm".
        assertEquals("waitconfirm", a.get("status"));
    }

    @Test
    public void editedOrderOfChosenCarsIsSentAsCars() {
        signIn("zhangsan", "123456");
        // The stored car joins id, plate and picture with "|"; the edit must send it back as id
        // and count, so "203|皖A34567|/car203.png" becomes "203|1".
        storeOrderOfChosenCar("SQFW1", "3", "203|皖A34567|/car203.png");
        // The trailing arguments are extra key and value pairs for the edit screen's intent.
        Activity form = editScreenOfStoredOrder(ApplyCarToOtherServiceCenterActivity.class, "sn", "SQFW1", "rentorganid", "3", "userid", "101");
        assertEditSendsTheCar(form, "皖A34567", "203|1");
    }

    @Test
    public void editedProvinceInnerOrderOfChosenCarsIsSentAsOneCarEach() {
        signIn("zhangsan", "123456");
        storeOrderOfChosenCar("SQSN1", "2", "201|皖A12345|/car201.png");
        Activity form = editScreenOfStoredOrder(ApplyCarProvinceInnerActivity.class, "sn", "SQSN1", "rentorganid", "2", "userid", "101");
        assertEditSendsTheCar(form, "皖A12345", "201|1");
    }

    @Test
    public void editedOtherCityOrdersOfChosenCarsAreSentAsOneCarEach() {
        signIn("zhangsan", "123456");
        // This order's car has a type name between id and plate, yet "203|1" is still expected, so
        // only the first field and a count of one are sent.
        storeOrderOfChosenCar("SQQT1", "3", "203|轿车|皖A34567|/car203.png");
        Activity form = editScreenOfStoredOrder(ApplyCarToCityOtherCompanyActivity.class, "sn", "SQQT1", "userid", "101", "centerOrganid", "3");
        assertEditSendsTheCar(form, "皖A34567", "203|1");

        // Resetting the store leaves SQQT2 as the only order for the second edit screen.
        server.store.reset();
        storeOrderOfChosenCar("SQQT2", "3", "203|皖A34567|/car203.png");
        // This screen gets both rentorganid and centerOrganid, while the screen above gets only
        // centerOrganid.
        Activity other = editScreenOfStoredOrder(ApplyCarToOtherCityCompanyActivity.class, "sn", "SQQT2", "userid", "101", "rentorganid", "3", "centerOrganid", "3");
        assertEditSendsTheCar(other, "皖A34567", "203|1");
    }

    @Test
    public void leavingTheCitiesBeforeTheirListArrivesIsHarmless() {
        signIn("zhangsan", "123456");
        PausedExecutorService requests = new PausedExecutorService();
        // With this executor, the screen's background requests are queued and do not run until
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CityServiceCenterActivity.class)
                .putExtra("organid", "1").putExtra("userid", "101");
        // The activity is taken all the way to destroy while its centre request is still queued.
        Robolectric.buildActivity(CityServiceCenterActivity.class, open).setup().pause().stop().destroy();
        // The queued requests finish only after destroy; the test passes as long as this and the
        // following idle() throw nothing.
        requests.runAll();
        idle();
    }

    @Test
    public void serviceCentreOfACityIsChosenAndKept() {
        signIn("zhangsan", "123456");
        new LeaCompanySelectDao(RuntimeEnvironment.getApplication()).deleteLeaCompany("3");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CityServiceCenterActivity.class)
                .putExtra("organid", "1").putExtra("userid", "101");
        // organid "1" and userid "101" are the same pair that the kept selection is later read by.
        CityServiceCenterActivity cities = Robolectric.buildActivity(CityServiceCenterActivity.class, open).setup().get();
        chooseTheCentre(cities);
        // Adding a centre finishes the city screen.
        assertEquals(true, cities.isFinishing());
        assertEquals("安徽省汽车租赁公司", new LeaCompanySelectDao(cities).getMySelectLeaCompanyList("1", "101").get(0).getCompanyname());
    }

    @Test
    public void choosingAgainKeepsWhatAnotherUserChose() {
        signIn("zhangsan", "123456");
        LeaCompanySelectDao kept = new LeaCompanySelectDao(RuntimeEnvironment.getApplication());
        kept.deleteLeaCompany("3");
        // user 102's pick of a same-named centre in another city, as this screen keeps it
        LeaCompanyModel other = new LeaCompanyModel();
        other.setId("9");
        other.setCompanyname("安徽省汽车租赁公司");
        other.setCity("芜湖市");
        other.setOrganid("1");
        other.setUserid("102");
        kept.saveLeaCompanyList(java.util.Collections.singletonList(other));
        // Choosing twice as user 101 also runs the path where that user already has a kept centre.
        for (int pass = 0; pass < 2; pass++) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), CityServiceCenterActivity.class)
                    .putExtra("organid", "1").putExtra("userid", "101");
            chooseTheCentre(Robolectric.buildActivity(CityServiceCenterActivity.class, open).setup().get());
        }
        // User 102's single row must still be there after user 101's two choices.
        assertEquals(1, kept.getMySelectLeaCompanyList("1", "102").size());
    }

    @Test
    public void rentCompanyIsChosenFromTheCityGrid() {
        signIn("zhangsan", "123456");
        new LeaCompanySelectDao(RuntimeEnvironment.getApplication()).deleteLeaCompany("3");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CitySelActivity.class)
                .putExtra("organid", "1").putExtra("userid", "101");
        CitySelActivity grid = Robolectric.buildActivity(CitySelActivity.class, open).setup().get();
        GridView cities = (GridView) grid.findViewById(R.id.GridView1);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        // Clicking the first grid cell opens CityLeaCompanyActivity for that city.
        cities.performItemClick(null, 0, 0);
        CityLeaCompanyActivity companies = next(grid, CityLeaCompanyActivity.class);
        ListView list = (ListView) companies.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_select).performClick();
        idle();
        companies.findViewById(R.id.btn_add).performClick();
        // Adding a company finishes both the company list and the grid below it.
        assertEquals(true, companies.isFinishing() && grid.isFinishing());
        // The kept company carries the city of the first grid cell.
        assertEquals("合肥市", new LeaCompanySelectDao(grid).getMySelectLeaCompanyList("1", "101").get(0).getCity());
    }
}
