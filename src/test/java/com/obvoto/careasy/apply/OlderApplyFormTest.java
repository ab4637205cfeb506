/*
 * Tests two older apply flows: the city company form, started as an activity with organ and user
 * extras, and the 黄山 fragment, attached to a bare FragmentActivity. Each test waits for
 * server-filled spinners, picks a time in the form's own date dialog and feeds a car-type choice
 * through onActivityResult. It first submits with one required field missing, to see the refusal
 * toast, then fills that field and confirms. The stored applies row is then compared field by
 * field, including the start time that pickTomorrow produced.
 */
package com.obvoto.careasy.apply;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.ApplyCarToCompanyCityActivity;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.fragment.ApplyCityHsCarFragment;
import com.obvoto.careasy.model.DeptModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The older apply forms: 向公司申请用车（市内） and the 黄山定向 fragment. */
public class OlderApplyFormTest extends ApplyTestBase {

    /** Picks tomorrow 09:30 in the form's date dialog (minute picker at its default step) and returns it as shown. */
    private static String pickTomorrow(View selectDate) {
        selectDate.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tomorrow comes from the device clock, so the picked date is in the future whatever day
        // the test runs.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the dialog's click handling write the chosen time into the form before the
        // caller goes on.
        idle();
        // Formatted from the same Calendar that set the picker, so the date part matches what the
        // form received.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 09:30";
    }

    /** The car-type picker's answer: one type. */
    private static Intent carTypePicked(String flag, CarTypeModel car) {
        // The same one-item list is put under both selectModels and carTypeModels.
        ArrayList<CarTypeModel> cars = new ArrayList<CarTypeModel>();
        cars.add(car);
        Bundle picked = new Bundle();
        picked.putString("flag", flag);
        picked.putSerializable("selectModels", cars);
        picked.putSerializable("carTypeModels", cars);
        return new Intent().putExtras(picked);
    }

    private static String selected(View root, int spinner) {
        Object item = ((Spinner) root.findViewById(spinner)).getSelectedItem();
        // Department spinners hold DeptModel items, which are compared by name; other spinners
        // fall back to the item's text.
        return item instanceof DeptModel ? ((DeptModel) item).getName() : String.valueOf(item);
    }

    @Test
    public void companyCityFormRefusesMissingDaysThenStoresTheApplication() {
        signIn("zhangsan", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApplyCarToCompanyCityActivity.class)
                .putExtra("organid", "2").putExtra("organname", "合肥市公务用车服务中心").putExtra("userid", "101");
        ApplyCarToCompanyCityActivity form = Robolectric.buildActivity(ApplyCarToCompanyCityActivity.class, open).setup().get();
        View v = form.getWindow().getDecorView();
        // the user's department (from /sn) is preselected and its first person becomes the passenger
        waitFor(() -> "办公室".equals(selected(v, R.id.spin_dept)) && "张三".equals(selected(v, R.id.spin_name)));
        String time = pickTomorrow(v.findViewById(R.id.selectdate));
        type(v, R.id.et_uusercarnum, "3");
        type(v, R.id.up_location, "合肥市政府");
        type(v, R.id.down_location, "合肥南站");
        type(v, R.id.ed_reason, "公务接待");
        CarTypeModel car = new CarTypeModel();
        car.setId("1");
        car.setName("轿车");
        car.setCount(1);
        // Uses flag 1 with the model's id, name and count; the 黄山 test below uses flag 0 with
        // carTypeId and carName instead.
        form.onActivityResult(0, Activity.RESULT_OK, carTypePicked("1", car));

        // Kept to prove that the refused submit opens no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        v.findViewById(R.id.submit).performClick();
        // Days were left empty, so submit must stop with the inputusedays toast.
        assertEquals(form.getString(R.string.inputusedays), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());

        type(v, R.id.txt_day, "2");
        v.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog lists the car type as name:count.
        assertEquals("轿车:1", ((TextView) confirm.findViewById(R.id.userpersoncar)).getText().toString());
        confirm.findViewById(R.id.dialogSubmit).performClick();
        waitFor(() -> applies().size() == 1);
        Map<String, String> a = applies().get(0);
        assertEquals("waitconfirm", a.get("status"));
        assertEquals("张三", a.get("useperson"));
        assertEquals("101", a.get("user"));
        // The department id is expected from the preselected 办公室; it is never typed.
        assertEquals("11", a.get("deptid"));
        // startusetime must equal the exact string that pickTomorrow built.
        assertEquals(time, a.get("startusetime"));
        assertEquals("2天", a.get("days"));
        // 1|1 is the pipe form of type 1 with a count of one.
        assertEquals("1|1", a.get("selectcartype"));
        assertEquals("2", a.get("organid"));
        waitFor(form::isFinishing);
    }

    @Test
    public void huangshanFormRefusesMissingPersonCountThenStoresTheApplication() {
        signIn("zhangsan", "123456");
        // A plain FragmentActivity hosts the fragment, so no app activity code runs around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApplyCityHsCarFragment form = new ApplyCityHsCarFragment();
        Bundle args = new Bundle();
        args.putString("userid", "101");
        args.putString("centerOrganid", "2");
        form.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        View v = form.getView();
        // spin_shenhe must reach two entries before entry 1 is selected; the dialog later shows
        // that entry as 李四, and the row stores 102.
        waitFor(() -> "张三".equals(selected(v, R.id.spin_name))
                && ((Spinner) v.findViewById(R.id.spin_shenhe)).getCount() == 2);
        ((Spinner) v.findViewById(R.id.spin_shenhe)).setSelection(1);
        String time = pickTomorrow(v.findViewById(R.id.selectdate));
        type(v, R.id.up_location, "黄山市政府");
        type(v, R.id.ed_reason, "检查工作");
        CarTypeModel car = new CarTypeModel();
        car.setCarTypeId("1");
        car.setCarName("轿车");
        form.onActivityResult(0, Activity.RESULT_OK, carTypePicked("0", car));

        // The person count is cleared explicitly, so the refusal does not depend on what the field
        // held before.
        type(v, R.id.et_uusercarnum, "");
        v.findViewById(R.id.submit).performClick();
        assertEquals(host.getString(R.string.personnumnull), ShadowToast.getTextOfLatestToast());

        type(v, R.id.et_uusercarnum, "2");
        v.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("李四", ((TextView) confirm.findViewById(R.id.shenhedialog)).getText().toString());
        confirm.findViewById(R.id.dialogSubmit).performClick();
        waitFor(() -> applies().size() == 1);
        Map<String, String> a = applies().get(0);
        assertEquals("waitconfirm", a.get("status"));
        assertEquals("张三", a.get("useperson"));
        assertEquals("102", a.get("shenheuser"));
        assertEquals("2", a.get("renshu"));
        assertEquals(time, a.get("startusetime"));
        // This form sends only the type id 1, with no count after it.
        assertEquals("1", a.get("selectcartype"));
        // A successful save finishes the host activity.
        waitFor(host::isFinishing);
    }
}
