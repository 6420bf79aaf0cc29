/*
 * Robolectric test of the status tab on MainActivity, fed by step records and daily goals written
 * to the server through AppHarness.call before the activity starts. It waits for the shown texts
 * and the arc view's private max and level fields to match, switches between day tabs, and adds a
 * walk after the screen opened to see today's totals take it in. It also reads the thread pool of
 * XHttpClient's static client to let a past day's requests finish while today is shown, and ends
 * with the share dialog and the run and Personal buttons.
 */
package com.quaneno.watchapp;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusTabTest extends AppHarness {

    private String account;
    private long today;

    @Before
    public void setUp() throws Exception {
        account = AppHarness.signedIn();
        // Height 170 and weight 60 are stored before the activity is built, so the calorie and
        // distance texts checked below start from them.
        SharedPreferenceUtil.setfloatValue(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.USERHEIGHT, 170f);
        SharedPreferenceUtil.setfloatValue(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.USERWEIGHT, 60f);
        // DateUtils turns the current date with a zero time of day into epoch seconds, so today is
        // local midnight; records and goals are placed from it in 86400-second days.
        today = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDate() + "0时0分0秒"));
    }

    private static JSONObject record(long start, int count) throws Exception {
        // Each record lasts one minute: endtime is start + 60.
        return new JSONObject().put("starttime", start).put("endtime", start + 60).put("count", count).put("type", 1);
    }

    private void goal(long day, String meter) throws Exception {
        AppHarness.call("setGoals", account, new JSONObject().put("user_account", account).put("date", day)
                .put("goals", new JSONObject().put("meter", meter)));
    }

    private static Object arc(MainActivity a, String field) {
        return ReflectionHelpers.getField(a.findViewById(R.id.arc_progress), field);
    }

    /**
     * Today's totals, arc and goal, a past day by hour and back to today (with what was walked since
     * the tab opened, and none of the past day's late answers), a goal that is no number, tomorrow's goal,
     * share, run, Personal.
     */
    @Test
    public void statusTabShowsTheDaysFromTheServer() throws Exception {
        // Three records: 7265 steps at today's midnight, 300 at 05:00 yesterday and 9000 at 23:00
        // yesterday (today - 3600), so yesterday totals 9300.
        AppHarness.call("updateSteps", account, new JSONObject().put("user_account", account).put("steps", new JSONArray()
                .put(record(today, 7265)).put(record(today - 86400 + 5 * 3600, 300)).put(record(today - 3600, 9000))));
        goal(today, "8000");
        goal(today - 86400, "6000");
        // An empty meter string is the goal that is no number, two days back.
        goal(today - 2 * 86400, "");
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken when the tab opened; the walk added later starts at this second.
        long walked = System.currentTimeMillis() / 1000;
        final TextView hour = (TextView) a.findViewById(R.id.statue_hour_textview);
        final TextView max = (TextView) a.findViewById(R.id.statue_max);
        // The hourly max is only checked once an hour of the day has passed; at 00:30 hourly is
        // false and the check is skipped.
        final boolean hourly = System.currentTimeMillis() / 1000 - today >= 3600;
        // The expected hour texts track step totals at 60 steps a minute: 7265 gives 121 min,
        // 2h1m; yesterday's 9300 gives 155 min, 2h35m; 7325 after the extra walk gives 2h2m.
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return hour.getText().toString().equals("2h1m") && Integer.valueOf(8000).equals(arc(a, "max"))
                        && (!hourly || max.getText().toString().equals("7265"));
            }
        });
        assertEquals("412", ((TextView) a.findViewById(R.id.statue_caluli_textview)).getText());
        assertEquals("6.25", ((TextView) a.findViewById(R.id.statue_km_textview)).getText());
        assertEquals("活跃", arc(a, "level"));
        // No goal for tomorrow is set here; the server is expected to answer 10000 for that day.
        JSONObject tomorrow = AppHarness.request(UrlConfig.getGoals + account + "&date1=" + (today + 86400)
                + "&sign=" + UrlConfig.md5(account + UrlConfig.sign), null);
        assertEquals("10000", tomorrow.getJSONObject("goals").getString("meter"));

        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        assertEquals(7, tabs.getTabCount());
        // Tab 1 is the day before today, goal 6000, records 300 and 9000; its hourly max is the
        // 9000 hour.
        tabs.getTabAt(1).select();
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return hour.getText().toString().equals("2h35m") && max.getText().toString().equals("9000")
                        && Integer.valueOf(6000).equals(arc(a, "max"));
            }
        });
        assertEquals("活跃", arc(a, "level"));
        // Back to today: the totals count a walk made after the tab opened; the chart holds today's hours
        // only, not the past day's 23:00.
        AppHarness.call("updateSteps", account, new JSONObject().put("user_account", account)
                .put("steps", new JSONArray().put(record(walked, 60))));
        // Waits until the clock has passed the walk's start second, so that start lies in the past
        // when today is selected again.
        while (System.currentTimeMillis() / 1000 <= walked) {
            Thread.sleep(20);
        }
        tabs.getTabAt(0).select();
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return hour.getText().toString().equals("2h2m") && (!hourly || max.getText().toString().equals("7265"));
            }
        });
        // The past day's answers all arrive after today is selected again: today's chart takes none.
        AppHarness.settle();
        Field client = XHttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        // The cast relies on AsyncHttpClient's thread pool being a ThreadPoolExecutor; its
        // completed-task count is how the test tracks the requests.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        // Read after settle, so earlier requests do not count toward the 26 more tasks waited for
        // below.
        long done = pool.getCompletedTaskCount();
        tabs.getTabAt(1).select();
        while (pool.getCompletedTaskCount() < done + 26) {
            Thread.sleep(20);
        }
        tabs.getTabAt(0).select();
        AppHarness.settle();
        // The hourly max must still be today's 7265, not the past day's 9000.
        assertTrue(!hourly || max.getText().toString().equals("7265"));
        // A day whose goal is no number: its answers are shown, the app goes on.
        tabs.getTabAt(2).select();
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                // Two days back holds no records, so the hour text falls to 0h0m while its "" goal
                // is handled.
                return hour.getText().toString().equals("0h0m");
            }
        });
        AppHarness.settle();

        a.findViewById(R.id.share_btn).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.dialog_share_wechat).performClick();
        assertFalse(share.isShowing());
        // The first ShareSDK log message must name the screenshot file.
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("screenshot.png"));

        a.findViewById(R.id.runff_btn).performClick();
        // getNextStartedActivity takes each intent off the queue, so the next click's intent is
        // read fresh.
        assertEquals(MotionPathActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.statue_top_bar_left).performClick();
        assertEquals(PersonalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
