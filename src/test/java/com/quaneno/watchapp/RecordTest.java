/*
 * Covers the manual motion record screen, RecordActivity, and the drawer's weight entry. Steps,
 * type, start time and duration are entered through dialogs and pickers. A saved record is then
 * read back from getSteps for a window around its start time, and the input limits and the
 * no-future-time rule are checked. steps queries the server directly, and that is how a refused
 * save is shown to have stored nothing.
 */
package com.quaneno.watchapp;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.datepicker.DatePicker;
import com.quaneno.watchapp.UtilsManager.datepicker.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordTest extends AppHarness {

    /**
     * Reads a TextView's current text by its id.
     */
    private static String text(RecordActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the server's step records for an account between two epoch-second bounds, using the
     * same md5 signing as the other queries.
     */
    private static JSONArray steps(String account, long from, long to) throws Exception {
        return AppHarness.request(UrlConfig.getSteps + "user_account=" + account + "&starttime=" + from + "&endtime="
                + to + "&sign=" + UrlConfig.md5(account + UrlConfig.sign), null).getJSONArray("steps");
    }

    // From the drawer, steps (with kcal), type, start time and duration are entered and saved as a type-0 record.
    @Test
    public void manualRecord() throws Exception {
        String account = AppHarness.signedIn();
        // The calorie figure is derived from the locally stored weight, so the weight is fixed at
        // 60 for the expected value below.
        SharedPreferenceUtil.setfloatValue(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.USERWEIGHT, 60);
        Intent i = PersonalTest.drawer(R.id.drawer_recordmotion_lay);
        assertEquals(RecordActivity.class.getName(), i.getComponent().getClassName());
        final RecordActivity a = Robolectric.buildActivity(RecordActivity.class, i).setup().get();
        a.findViewById(R.id.stepss_rl).performClick();
        PersonalTest.typeInDialog("3000");
        assertEquals("3000步", text(a, R.id.stepss));
        assertTrue(text(a, R.id.heat), text(a, R.id.heat).startsWith("220.58"));
        a.findViewById(R.id.type_step).performClick();
        Button walk = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_type_walk);
        walk.performClick();
        assertEquals(walk.getText().toString(), text(a, R.id.type));
        a.findViewById(R.id.datepicker_rl).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming the picker without changes takes its default time, which must be accepted and
        // close the dialog.
        picker.findViewById(R.id.tv_ok).performClick();
        assertFalse(picker.isShowing());
        a.findViewById(R.id.time_rl).performClick();
        PersonalTest.typeInDialog("30");
        assertEquals("30分钟", text(a, R.id.time_end));
        a.findViewById(R.id.record_save_btn).performClick();
        AppHarness.until(a::isFinishing);
        assertEquals("录入成功！", ShadowToast.getTextOfLatestToast());
        // Reads back the chosen start time using the same yyyy年M月d日H:mm format that
        // DateUtils.getStringToStampDateTime parses, at minute precision, in seconds.
        long start = new SimpleDateFormat("yyyy年M月d日H:mm").parse(text(a, R.id.time_record)).getTime() / 1000;
        // A one-hour window on each side of the start catches the record while excluding other
        // days' data.
        JSONArray held = steps(account, start - 3600, start + 3600);
        assertEquals(1, held.length());
        JSONObject r = held.getJSONObject(0);
        assertEquals("3000", r.getString("count"));
        assertEquals("0", r.getString("type"));
        assertEquals(String.valueOf(start), r.getString("starttime"));
        // The 30-minute duration is saved as an end time 30 × 60 = 1800 seconds after the start.
        assertEquals(String.valueOf(start + 30 * 60), r.getString("endtime"));
    }

    // The drawer's weight entry saves the typed weight on the server.
    @Test
    public void weightFromDrawer() throws Exception {
        final String account = AppHarness.signedIn();
        PersonalTest.drawer(R.id.drawer_recordweight_lay);
        PersonalTest.typeInDialog("72");
        AppHarness.until(() -> "72".equals(PersonalTest.info(account).optString("weight")));
    }

    // RecordActivity's checks: steps 0..1000000, duration under 24 h, no future start time, nothing saved without a time;
    // the same day of an earlier year is past whatever its hour.
    @Test
    public void recordChecks() throws Exception {
        String account = AppHarness.signedIn();
        // From 23:58 on the screen's minute may leave no later one today (the picker opens after it): wait for midnight.
        while (new SimpleDateFormat("HH:mm").format(new Date()).compareTo("23:58") >= 0) Thread.sleep(1000);
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class).setup().get();
        a.findViewById(R.id.stepss_rl).performClick();
        // 1000001 is one above the accepted range, so it is refused and the field stays empty;
        // 1000000 is accepted.
        PersonalTest.typeInDialog("1000001");
        assertEquals("请输入正确的数值！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.stepss));
        a.findViewById(R.id.stepss_rl).performClick();
        PersonalTest.typeInDialog("1000000");
        assertEquals("1000000步", text(a, R.id.stepss));

        a.findViewById(R.id.time_rl).performClick();
        // 1440 minutes is exactly 24 hours and is refused; 1439 is the largest accepted value.
        PersonalTest.typeInDialog("1440");
        assertEquals("请输入小于24小时的时间长度！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.time_end));
        a.findViewById(R.id.time_rl).performClick();
        PersonalTest.typeInDialog("1439");
        assertEquals("1439分钟", text(a, R.id.time_end));

        a.findViewById(R.id.type_step).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_type_run).performClick();
        // Saving with steps, duration and type set but no start time is still refused.
        a.findViewById(R.id.record_save_btn).performClick();
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
        AppHarness.settle();
        // Wait, then search from a day before the epoch to a day ahead: no record may exist at
        // all.
        assertEquals(0, steps(account, -86400, System.currentTimeMillis() / 1000 + 86400).length());

        a.findViewById(R.id.datepicker_rl).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) picker.findViewById(R.id.tp_test);
        NumberPicker hour = (NumberPicker) time.getChildAt(0);
        // Moves the hour one step later unless it is already 23, in which case the minute is moved
        // instead.
        NumberPicker later = hour.getValue() < 23 ? hour : (NumberPicker) time.getChildAt(1);
        later.setValue(later.getValue() + 1);
        // NumberPicker.setValue does not notify listeners, so the picker's onValueChange is called
        // by hand with the old and new values.
        time.onValueChange(later, later.getValue() - 1, later.getValue());
        picker.findViewById(R.id.tv_ok).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不能选择未来的时间"));
        // A future time is refused with a toast, the picker stays open and no time is written.
        assertTrue(picker.isShowing());
        assertEquals("", text(a, R.id.time_record));

        DatePicker date = (DatePicker) picker.findViewById(R.id.dp_test);
        NumberPicker year = (NumberPicker) date.getChildAt(0);
        // Going back one year keeps the day and time, which puts the choice in the past even if it
        // is a later hour, so it is accepted.
        year.setValue(year.getValue() - 1);
        date.onValueChange(year, year.getValue() + 1, year.getValue());
        picker.findViewById(R.id.tv_ok).performClick();
        assertFalse(picker.isShowing());
        assertTrue(text(a, R.id.time_record).startsWith(year.getValue() + "年"));
    }
}
