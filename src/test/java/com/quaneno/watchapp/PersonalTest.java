/*
 * Covers the personal screen, the daily target screen and the drawer entries that open the
 * firmware, WeChat shop and GPS screens. Data is seeded on the server through AppHarness.call; the
 * screens are then built, and their text or the server's stored values are read back. The static
 * helpers info, drawer, shows and typeInDialog are shared with ProfileTest and RecordTest.
 */
package com.quaneno.watchapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends AppHarness {

    /**
     * Fetches the server's user_info for an account; the request is signed with the md5 of the
     * account followed by UrlConfig.sign.
     */
    static JSONObject info(String account) throws Exception {
        return AppHarness.request(UrlConfig.getUserInfo + account + "&sign="
                + UrlConfig.md5(account + UrlConfig.sign), null).getJSONObject("user_info");
    }

    /**
     * Builds a fresh MainActivity, opens its drawer through the static toggleDrawer and clicks the
     * entry. It returns the Intent that the click started, or null if nothing was started.
     */
    static Intent drawer(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.toggleDrawer();
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reports whether any view in the activity's window shows the given text, as matched by
     * findViewsWithText.
     */
    static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * Fills the latest dialog's dialog_edit field and presses its OK button, as the app's
     * single-value input dialogs are used.
     */
    static void typeInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_edit)).setText(text);
        d.findViewById(R.id.dialog_ok).performClick();
    }

    /**
     * Clicks a view and returns the class name of the activity that the click started.
     */
    private static String opened(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    // Profile, masked account, BMI and totals from the server; weight saved; entries open their screens; sign out.
    @Test
    public void personalScreen() throws Exception {
        final String account = AppHarness.signedIn();
        // Epoch seconds. The step record below spans now-7200 to now-7140, a 60-second walk two
        // hours ago, so it falls within today unless the test runs just after midnight.
        long now = System.currentTimeMillis() / 1000;
        AppHarness.call("saveUserInfo", account, new JSONObject().put("user_account", account)
                .put("user_info", new JSONObject().put("height", "170").put("weight", "60")));
        AppHarness.call("updateSteps", account, new JSONObject().put("user_account", account).put("steps",
                new JSONArray().put(new JSONObject().put("starttime", now - 7200).put("endtime", now - 7140)
                        .put("count", 10000).put("type", 0))));
        // The BMI shown here comes from the locally stored height and weight, so both values are
        // set to match the server profile.
        SharedPreferenceUtil.setfloatValue(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.USERHEIGHT, 170);
        SharedPreferenceUtil.setfloatValue(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.USERWEIGHT, 60);
        final PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        final TextView bmi = (TextView) a.findViewById(R.id.personal_BMI_textview);
        final TextView total = (TextView) a.findViewById(R.id.personal_total_textview);
        // Waits for both the BMI text and the server's 10000-step total, because they arrive
        // separately.
        AppHarness.until(() -> bmi.getText().toString().startsWith("BMI") && "10000".equals(total.getText().toString()));
        // 60 / (1.70 × 1.70) = 60 / 2.89 ≈ 20.76.
        assertTrue(bmi.getText().toString(), bmi.getText().toString().startsWith("BMI  20.76"));
        assertEquals("tester", ((TextView) a.findViewById(R.id.personal_username_textview)).getText().toString());
        // The phone number is masked by keeping characters 0–2 and 8 onward; an 11-digit number
        // such as 13712345678 becomes 137*****678.
        assertEquals(account.substring(0, 3) + "*****" + account.substring(8),
                ((TextView) a.findViewById(R.id.personal_telephone_textview)).getText().toString());
        assertEquals("8.60", ((TextView) a.findViewById(R.id.personal_kilo_textview)).getText().toString());
        assertEquals("568", ((TextView) a.findViewById(R.id.personal_kcal_textview)).getText().toString());

        a.findViewById(R.id.personal_changeweight_button).performClick();
        typeInDialog("63");
        // The weight saved from the dialog must reach the server before the on-screen value is
        // compared.
        AppHarness.until(() -> "63".equals(info(account).optString("weight")));
        assertEquals("63", ((TextView) a.findViewById(R.id.personal_weight_textview)).getText().toString());

        assertEquals(Add_TargetActivity.class.getName(), opened(a, R.id.personal_settarget_textview));
        assertEquals(WeChatOrderActivity.class.getName(), opened(a, R.id.personal_wechatorder_lin));
        assertEquals(ErWeiActivity.class.getName(), opened(a, R.id.share_linear));
        // Signing out starts the login screen, finishes PersonalActivity and clears the stored
        // USERNAME. The default "x" shows that the stored value is now empty rather than absent.
        assertEquals(NewLoginActivity.class.getName(), opened(a, R.id.personal_loginout_button));
        assertTrue(a.isFinishing());
        assertEquals("", SharedPreferenceUtil.getStringValue(a, SharedPreferenceUtil.USERNAME, "x"));

        // A screen built after signing out shows the login/register prompt, and its header opens
        // the login screen.
        PersonalActivity out = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("登录/注册", ((TextView) out.findViewById(R.id.personal_username_textview)).getText().toString());
        assertEquals(NewLoginActivity.class.getName(), opened(out, R.id.personal_loginin_relativelayout));
    }

    // A profile without a height, or an error reply for an account the server doesn't know, leaves the screen working.
    @Test
    public void personalScreenWithoutFullProfile() throws Exception {
        String account = AppHarness.signedIn();
        AppHarness.call("saveUserInfo", account, new JSONObject().put("user_account", account)
                .put("user_info", new JSONObject().put("height", "")));
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        AppHarness.settle();
        assertEquals("0", ((TextView) a.findViewById(R.id.personal_total_textview)).getText().toString());

        // An 11-digit account the server has no record of still gets its masked number:
        // 13900000000 becomes 139*****000.
        SharedPreferenceUtil.setStringValue(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.USERNAME, "13900000000");
        PersonalActivity unknown = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        AppHarness.settle();
        assertEquals("139*****000", ((TextView) unknown.findViewById(R.id.personal_telephone_textview)).getText().toString());
    }

    // An empty target is refused; a target is posted with setGoals and the server holds today's meter.
    @Test
    public void dailyTarget() throws Exception {
        final String account = AppHarness.signedIn();
        Calendar c = Calendar.getInstance();
        // This sets today's midnight but keeps the current milliseconds; dividing by 1000 drops
        // them, giving the day's start in seconds, which keys the getGoals query.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        final String goals = UrlConfig.getGoals + account + "&date1=" + c.getTimeInMillis() / 1000
                + "&sign=" + UrlConfig.md5(account + UrlConfig.sign);
        Add_TargetActivity a = Robolectric.buildActivity(Add_TargetActivity.class).setup().get();
        // Saving with an empty field must toast a refusal and keep the screen open.
        a.findViewById(R.id.addtarget_save_btn).performClick();
        assertEquals("目标不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.addTarget_steps_edittext)).setText("8000");
        a.findViewById(R.id.addtarget_save_btn).performClick();
        // The screen finishes only after a successful save, so waiting for isFinishing also waits
        // for the upload.
        AppHarness.until(a::isFinishing);
        assertEquals("8000", AppHarness.request(goals, null).getJSONObject("goals").getString("meter"));
    }

    // The drawer's firmware entry opens the firmware screen, whose check says it is up to date.
    @Test
    public void firmwareFromDrawer() throws Exception {
        Intent i = drawer(R.id.drawer_updateff_lay);
        assertEquals(Updateff_Activity.class.getName(), i.getComponent().getClassName());
        Updateff_Activity a = Robolectric.buildActivity(Updateff_Activity.class, i).setup().get();
        // With the firmware reported as current, the check button only toasts that the firmware is
        // up to date.
        a.findViewById(R.id.updateHard_btn).performClick();
        assertEquals("已经是最新版本！", ShadowToast.getTextOfLatestToast());
    }

    // The WeChat page (drawer or Personal screen) loads the shop page in its WebView.
    @Test
    public void wechatShopPage() throws Exception {
        Intent i = drawer(R.id.drawer_updatetowechat_lay);
        WeChatOrderActivity a = Robolectric.buildActivity(WeChatOrderActivity.class, i).setup().get();
        WebView web = (WebView) a.findViewById(R.id.wechatorder_webview);
        // The shop URL must be the last one loaded in the page's WebView.
        assertEquals("http://www.shop.example/WeChat/index/index.html", shadowOf(web).getLastLoadedUrl());
    }

    // The drawer's GPS+计步器 opens the GPS motion screen with its layout.
    @Test
    public void gpsMotionFromDrawer() throws Exception {
        Intent i = drawer(R.id.drawer_gpsmotion_lay);
        assertEquals(MotionPathActivity.class.getName(), i.getComponent().getClassName());
        // The screen counts as opened when its layout shows the title 运动轨迹.
        assertTrue(shows(Robolectric.buildActivity(MotionPathActivity.class, i).setup().get(), "运动轨迹"));
    }
}
