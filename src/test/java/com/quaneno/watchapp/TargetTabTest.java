/*
 * Robolectric tests for the goal tab of MainActivity, ProjectAddActivity, UpdateSelfGoals and the
 * HzAcitivity badge wall. Each test first seeds server data for the signed-in account through call
 * or addGoal, then builds an activity. It waits with AppHarness.settle or until for asynchronous
 * loads to reach the views, and asserts on views, toasts, started intents and what get reads back
 * from the server. Dates sent to the server are seconds counted from today, with earlier days at
 * today minus multiples of 86400.
 */
package com.quaneno.watchapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TargetTabTest extends AppHarness {

    /**
     * Account from AppHarness.signedIn(); call and get attach it to every request, so all seeded
     * goals belong to it.
     */
    private String account;
    /**
     * Seconds of today's midnight, parsed from the current date plus a zero time; for example,
     * today - 2 * 86400 is the midnight two days ago.
     */
    private long today;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so account and today are set before any helper is used.
        account = AppHarness.signedIn();
        today = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDate() + "0时0分0秒"));
    }

    /**
     * Adds user_account to the given body, changing the caller's object, and posts it under the
     * endpoint name; most callers ignore the reply.
     */
    private JSONObject call(String endpoint, JSONObject body) throws Exception {
        return AppHarness.call(endpoint, account, body.put("user_account", account));
    }

    /**
     * The URL must end where the account goes: rest supplies the query parameters starting with
     * "&", and sign is md5 of the account plus UrlConfig.sign, for example getGoals + account +
     * "&date1=" + today + "&sign=…".
     */
    private JSONObject get(String url, String rest) throws Exception {
        return AppHarness.request(url + account + rest + "&sign=" + UrlConfig.md5(account + UrlConfig.sign), null);
    }

    private JSONArray selfGoals() throws Exception {
        return get(UrlConfig.getSelfGoals, "").getJSONArray("selfgoals");
    }

    /**
     * Adds the goal, then re-reads the list and takes the last entry's id, so the server must list
     * the newest goal last.
     */
    private String addGoal(String name, String freq) throws Exception {
        call("addGoals", new JSONObject().put("goal_name", name).put("freq", freq).put("date", today));
        JSONArray goals = selfGoals();
        return goals.getJSONObject(goals.length() - 1).getString("id");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the decor view, so ids inside fragments of the window are found too.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Polls rather than asserting at once, since the activity may finish only after work the click
     * started.
     */
    private static void finished(final Activity a) throws Exception {
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * Each call pops one started intent, so clicks and calls must be in the same order; it throws
     * if nothing was started.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Check-ins and circles, distance dialog, custom goals' check-in and circles, the three links. */
    @Test
    public void targetTabChecksInAndShowsTheWeek() throws Exception {
        // Seeds today's weighting goal as 1, which the wait below expects to show as 已打卡 in
        // target_yidaka2.
        call("setGoals", new JSONObject().put("date", today).put("goals", new JSONObject().put("weighting", 1)));
        String read = addGoal("读书", "3");
        addGoal("跑步", "2");
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FragmentTabHost tabs = (FragmentTabHost) a.findViewById(R.id.tabhost);
        // Index 4 is the tab that holds listview_target.
        tabs.setCurrentTab(4);
        AppHarness.settle();
        final ListView list = (ListView) a.findViewById(R.id.listview_target);
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the weighting label and the two goal rows, which load
                // asynchronously.
                return text(a, R.id.target_yidaka2).equals("已打卡") && list.getChildCount() == 2;
            }
        });
        // Maps DAY_OF_WEEK (Sunday 1 … Saturday 7) to a Monday-based index: Monday (2+5)%7 = 0,
        // Sunday (1+5)%7 = 6.
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // The weighting circles are siblings of target_cx_8; the child at index day is today's
        // circle.
        View weigh = ((ViewGroup) a.findViewById(R.id.target_cx_8).getParent()).getChildAt(day);
        assertEquals(R.drawable.target_circle, shadowOf(weigh.getBackground()).getCreatedFromResId());
        assertEquals("读书", text(list.getChildAt(0), R.id.goals_tv));
        // Row 1 is the goal with freq "2", and its third circle must be hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.target_cx_3).getVisibility());

        // Sets the drinking goal; the label, the toast and the server value drinking = 1 are
        // checked below.
        a.findViewById(R.id.water_btn).performClick();
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.target_yidaka1).equals("已打卡");
            }
        });
        assertEquals("目标添加成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", get(UrlConfig.getGoals, "&date1=" + today).getJSONObject("goals").getString("drinking"));

        // Checks in the first row's goal (读书); its state is then read back from the server.
        list.getChildAt(0).findViewById(R.id.list_water_ll).performClick();
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(list.getChildAt(0), R.id.check_text).equals("已打卡");
            }
        });
        JSONArray states = get(UrlConfig.getSelfGoalsState, "&date1=" + today + "&date2=" + today).getJSONArray("goals");
        assertEquals(read, states.getJSONObject(0).getString("selfgoal_id"));
        AppHarness.settle();
        // Switching away and back rebuilds the tab from server data, so the check-in must survive
        // a reload; the list is looked up again because its view is recreated.
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(4);
        AppHarness.settle();
        final ListView again = (ListView) a.findViewById(R.id.listview_target);
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return again.getChildCount() == 2 && text(again.getChildAt(0), R.id.check_text).equals("已打卡");
            }
        });
        assertEquals(R.drawable.target_circle, shadowOf(((ImageView) again.getChildAt(0).findViewById(R.id.target_cx_1))
                .getDrawable()).getCreatedFromResId());
        assertEquals("未打卡", text(again.getChildAt(1), R.id.check_text));

        // The label updates at once from the dialog input, while the server's meter value is
        // polled because it is saved asynchronously.
        a.findViewById(R.id.meter_ll).performClick();
        Dialog meter = ShadowDialog.getLatestDialog();
        ((EditText) meter.findViewById(R.id.dialog_edit)).setText("5000");
        meter.findViewById(R.id.dialog_ok).performClick();
        assertEquals("每天5000米", text(a, R.id.add_target_project));
        AppHarness.until(() -> "5000".equals(get(UrlConfig.getGoals, "&date1=" + today).getJSONObject("goals").getString("meter")));

        // Clicking row 0 must open UpdateSelfGoals with that goal's id.
        again.performItemClick(again.getChildAt(0), 0, 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(UpdateSelfGoals.class.getName(), edit.getComponent().getClassName());
        assertEquals(read, edit.getStringExtra("id"));
        // Each click is followed by started, which consumes the intent before the next click.
        a.findViewById(R.id.target_add).performClick();
        assertEquals(ProjectAddActivity.class.getName(), started(a));
        a.findViewById(R.id.target_heizhang).performClick();
        assertEquals(HzAcitivity.class.getName(), started(a));
    }

    /** A goal with a check-in on each of the last six days and today's not finished is checked in; all seven circles are drawn. */
    @Test
    public void targetTabChecksInAFullWeek() throws Exception {
        String id = addGoal("读书", "7");
        // Day 0 (today) is stored as not finished and days 1 to 6 as finished, for example today -
        // 6 * 86400 with finish "1".
        for (int day = 0; day <= 6; day++) {
            call("setSelfGoalsState", new JSONObject().put("date", today - day * 86400).put("selfgoal_id", id).put("finish", day == 0 ? "0" : "1"));
        }
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) a.findViewById(R.id.tabhost)).setCurrentTab(4);
        AppHarness.settle();
        final ListView list = (ListView) a.findViewById(R.id.listview_target);
        AppHarness.until(() -> list.getChildCount() == 1);
        // Checking in today makes seven finished days; the server state is polled before checking
        // the seventh circle.
        list.getChildAt(0).findViewById(R.id.list_water_ll).performClick();
        AppHarness.until(() -> "1".equals(get(UrlConfig.getSelfGoalsState, "&date1=" + today + "&date2=" + today)
                .getJSONArray("goals").getJSONObject(0).getString("finish")));
        AppHarness.settle();
        assertEquals(R.drawable.target_circle, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.target_cx_7))
                .getDrawable()).getCreatedFromResId());
    }

    /** An empty goal is refused, nothing stored; a named one with its times per week is added. */
    @Test
    public void projectAddRefusesEmptyAndAddsGoal() throws Exception {
        ProjectAddActivity a = Robolectric.buildActivity(ProjectAddActivity.class).setup().get();
        // Picks three times a week but leaves the name empty, so the add must be refused with a
        // toast and nothing stored.
        a.findViewById(R.id.three).performClick();
        a.findViewById(R.id.project_add_btn).performClick();
        AppHarness.settle();
        assertEquals("请输入目标名称及打卡次数", ShadowToast.getTextOfLatestToast());
        assertEquals(0, selfGoals().length());
        ((EditText) a.findViewById(R.id.project_add_edt)).setText("读书");
        // The earlier choice of three is kept, so the stored freq must be "3".
        a.findViewById(R.id.project_add_btn).performClick();
        finished(a);
        JSONObject goal = selfGoals().getJSONObject(0);
        assertEquals("读书", goal.getString("goal_name"));
        assertEquals("3", goal.getString("freq"));
    }

    /** Editing renames a goal and changes its times; delete through the dialog removes it. */
    @Test
    public void updateSelfGoalsEditsAndDeletes() throws Exception {
        String id = addGoal("读书", "3");
        // The edit screen takes the goal's name, id and freq from these extras; the name field is
        // prefilled from goal_name.
        Intent intent = new Intent().putExtra("goal_name", "读书").putExtra("id", id).putExtra("freq", "3");
        UpdateSelfGoals a = Robolectric.buildActivity(UpdateSelfGoals.class, intent).setup().get();
        assertEquals("读书", ((EditText) a.findViewById(R.id.project_update_edt)).getText().toString());
        ((EditText) a.findViewById(R.id.project_update_edt)).setText("跑步");
        // Chooses five times a week, checked as freq "5" after saving.
        a.findViewById(R.id.five).performClick();
        a.findViewById(R.id.project_update_btn).performClick();
        finished(a);
        JSONObject goal = selfGoals().getJSONObject(0);
        assertEquals("跑步", goal.getString("goal_name"));
        assertEquals("5", goal.getString("freq"));

        // Built from the same intent, which still carries the old name, and the delete is still
        // expected to remove the goal.
        UpdateSelfGoals b = Robolectric.buildActivity(UpdateSelfGoals.class, intent).setup().get();
        b.findViewById(R.id.delet_seltGoals).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // The screen finishes right after OK, while the server removal is polled afterwards.
        assertTrue(b.isFinishing());
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return selfGoals().length() == 0;
            }
        });
    }

    /** A run of three check-in days lights a badge, a broken run none, 12000 steps the first distance badge. */
    @Test
    public void badgeWallLightsFromRunsAndDistance() throws Exception {
        // Days 6, 3, 2 and 1 before today: days 3 to 1 form a run of three, and day 6 stands
        // alone.
        long[] drink = {today - 6 * 86400, today - 3 * 86400, today - 2 * 86400, today - 86400};
        for (long day : drink) {
            call("setGoals", new JSONObject().put("date", day).put("goals", new JSONObject().put("drinking", 1).put("walking", 1)));
        }
        // Sets walking to 0 two days ago, splitting the walking days so that no run of three
        // remains; tv_walk must show no badge.
        call("setGoals", new JSONObject().put("date", today - 2 * 86400).put("goals", new JSONObject().put("walking", 0)));
        // One hour of 12000 steps yesterday, which must light the first distance badge.
        call("updateSteps", new JSONObject().put("steps", new JSONArray().put(new JSONObject()
                .put("starttime", today - 86400).put("endtime", today - 86400 + 3600).put("count", 12000).put("type", 1))));
        final HzAcitivity a = Robolectric.buildActivity(HzAcitivity.class).setup().get();
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.tv_drink).equals("（已获得1枚徽章）") && text(a, R.id.tv_distance).equals("（已获得1枚徽章）");
            }
        });
        // btn0 must show the first drinking badge and btn36 the first distance badge.
        assertEquals(R.drawable.water, shadowOf(a.findViewById(R.id.btn0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.road, shadowOf(a.findViewById(R.id.btn36).getBackground()).getCreatedFromResId());
        assertEquals("（已获得0枚徽章）", text(a, R.id.tv_walk));
    }

    /** A profile without a height lights no distance badge; an account the server doesn't know leaves the wall open too. */
    @Test
    public void badgeWallWithoutHeight() throws Exception {
        // With an empty height, the same 12000 steps that light a badge in the test above must
        // light none.
        call("saveUserInfo", new JSONObject().put("user_info", new JSONObject().put("height", "")));
        call("updateSteps", new JSONObject().put("steps", new JSONArray().put(new JSONObject()
                .put("starttime", today - 86400).put("endtime", today - 86400 + 3600).put("count", 12000).put("type", 1))));
        HzAcitivity a = Robolectric.buildActivity(HzAcitivity.class).setup().get();
        AppHarness.settle();
        assertEquals("（已获得0枚徽章）", text(a, R.id.tv_distance));

        // Switches the stored user name to an account the server does not know; the second wall
        // has no assertion and only has to build and settle without throwing.
        SharedPreferenceUtil.setStringValue(a, SharedPreferenceUtil.USERNAME, "13900000000");
        Robolectric.buildActivity(HzAcitivity.class).setup();
        AppHarness.settle();
    }
}
