package com.quaneno.watchapp;

import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTabTest extends AppHarness {

    private String account;
    private long today;
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        account = AppHarness.signedIn();
        SharedPreferenceUtil.setfloatValue(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.USERHEIGHT, 170f);
        SharedPreferenceUtil.setfloatValue(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.USERWEIGHT, 60f);
        // Local midnight of today in epoch seconds: today's date plus "0时0分0秒" matches the full
        // pattern of getStringToSeconds.
        today = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDate() + "0时0分0秒"));
    }

    /**
     * Takes start-second and count pairs; each becomes a one-minute record of type 1, e.g. seed(t,
     * 1000) posts 1000 steps from t to t+60.
     */
    private void seed(long... startAndCount) throws Exception {
        JSONArray steps = new JSONArray();
        for (int i = 0; i < startAndCount.length; i += 2) {
            steps.put(new JSONObject().put("starttime", startAndCount[i]).put("endtime", startAndCount[i] + 60)
                    .put("count", startAndCount[i + 1]).put("type", 1));
        }
        AppHarness.call("updateSteps", account, new JSONObject().put("user_account", account).put("steps", steps));
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        ((FragmentTabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1);
        AppHarness.settle();
    }

    private void click(int id, final String sum) throws Exception {
        if (id != 0) {
            a.findViewById(id).performClick();
        }
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.ananlysis_sumsteps_textview).equals(sum);
            }
        });
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<Column> columns(final int count) throws Exception {
        final ColumnChartView chart = (ColumnChartView) a.findViewById(R.id.column_view);
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return chart.getColumnChartData().getColumns().size() == count;
            }
        });
        // Once the count is reached, settle waits until no request is pending, so later answers
        // are handled before the columns are read.
        AppHarness.settle();
        return chart.getColumnChartData().getColumns();
    }

    private static float value(List<Column> columns, int i) {
        return columns.get(i).getValues().get(0).getValue();
    }

    private static long monthStart(int back) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient, so a month below 0 rolls back a year, e.g. January minus 1 gives 1
        // December of last year; the kept milliseconds vanish in the division.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - back, 1, 0, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Steps, kcal, distance over week, 30 days, 12 months, with sum and average; a pause keeps the choice. */
    @Test
    public void analysisTabSumsAndAveragesEachView() throws Exception {
        // Week view: 1000 steps today and 400 two days back sum to 1400, and the average is 1400 /
        // 7 = 200.
        seed(today, 1000, today - 2 * 86400 + 3600, 400);
        open();
        click(0, "1400");
        assertEquals("200", text(R.id.ananlysis_aversteps_textview));
        click(R.id.fragment_ananlysis_kilocalorie, "79");
        assertEquals("11", text(R.id.ananlysis_aversteps_textview));
        click(R.id.fragment_ananlysis_mileage, "1203");
        // Averages drop the fraction: 79 / 7 = 11.3 gave 11 above, and 1203 / 7 = 171.9 gives 171.
        assertEquals("171", text(R.id.ananlysis_aversteps_textview));
        AppHarness.settle();
        a.findViewById(R.id.fragment_ananlysis_month_text).performClick();
        columns(30);
        assertEquals("1203", text(R.id.ananlysis_sumsteps_textview));
        // Over 30 columns, 1203 / 30 = 40.1 gives 40.
        assertEquals("40", text(R.id.ananlysis_aversteps_textview));
        controller.pause().resume();
        a.findViewById(R.id.fragment_ananlysis_all_text).performClick();
        columns(12);
        assertEquals("1203", text(R.id.ananlysis_sumsteps_textview));
        click(R.id.fragment_ananlysis_step, "1400");
        AppHarness.settle();
        a.findViewById(R.id.fragment_ananlysis_all_text).performClick();
        columns(12);
        assertEquals("1400", text(R.id.ananlysis_sumsteps_textview));
        // Steps over 12 months: 1400 / 12 = 116.7 gives 116.
        assertEquals("116", text(R.id.ananlysis_aversteps_textview));
    }

    /** Day buckets: a day's last second stays on that day in the week and 30-day charts; day 30 back is out. */
    @Test
    public void recordsAtDayEdgesLandOnTheirDay() throws Exception {
        long oldest = today - 29 * 86400;
        // today - 1 is yesterday's last second and oldest - 1 lies on the 30th day back; the week
        // sums only 1000 and 50.
        seed(today - 1, 50, today, 1000, oldest, 7, oldest - 1, 3);
        open();
        click(0, "1050");
        List<Column> week = columns(7);
        assertEquals(1000f, value(week, 6), 0);
        assertEquals(50f, value(week, 5), 0);
        a.findViewById(R.id.fragment_ananlysis_month_text).performClick();
        List<Column> month = columns(30);
        assertEquals(1000f, value(month, 29), 0);
        assertEquals(50f, value(month, 28), 0);
        assertEquals(7f, value(month, 0), 0);
        // The 3 steps one second before oldest are dropped, so the 30-day sum is 1000 + 50 + 7 =
        // 1057.
        assertEquals("1057", text(R.id.ananlysis_sumsteps_textview));
    }

    /** Month buckets: a month's last second stays in it, each of 12 columns is one month, older ones are out. */
    @Test
    public void recordsAtMonthEdgesLandInTheirMonth() throws Exception {
        // monthStart(1) - 1 ends the month two back and monthStart(0) - 1 ends last month. So
        // column 9 gets 30, column 10 gets 7 + 20 = 27 and column 11 gets 1000.
        seed(monthStart(1) - 1, 30, monthStart(1), 7, monthStart(0) - 1, 20, monthStart(0), 1000,
                monthStart(11), 4, monthStart(11) - 1, 2);
        open();
        a.findViewById(R.id.fragment_ananlysis_all_text).performClick();
        List<Column> year = columns(12);
        assertEquals(1000f, value(year, 11), 0);
        assertEquals(27f, value(year, 10), 0);
        assertEquals(30f, value(year, 9), 0);
        // The 2 steps one second before monthStart(11) fall outside, so the sum is 1000 + 27 + 30
        // + 4 = 1061.
        assertEquals(4f, value(year, 0), 0);
        assertEquals("1061", text(R.id.ananlysis_sumsteps_textview));
        assertEquals(DateUtils.getDateToStringMonthLabel(monthStart(1)), new String(((ColumnChartView) a.findViewById(
                R.id.column_view)).getColumnChartData().getAxisXBottom().getValues().get(10).getLabelAsChars()));
    }

    /** An answer without steps (an account the server doesn't know) draws nothing and stops nothing. */
    @Test
    public void answerWithoutStepsLeavesTheChart() throws Exception {
        // Overrides the signed-in account with one never registered, so the server's answers carry
        // no steps.
        SharedPreferenceUtil.setStringValue(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.USERNAME, "13900000000");
        open();
        a.findViewById(R.id.fragment_ananlysis_month_text).performClick();
        AppHarness.settle();
        a.findViewById(R.id.fragment_ananlysis_all_text).performClick();
        AppHarness.settle();
        // After both clicks the chart still shows the week's seven columns and a sum of 0.
        columns(7);
        assertEquals("0", text(R.id.ananlysis_sumsteps_textview));
    }
}
