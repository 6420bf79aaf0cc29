/*
 * Robolectric tests of the QQ and WeChat sign-in buttons on NewLoginActivity. Each success test
 * clicks a button, waits for the login screen to start MainActivity, then takes the stored
 * USERNAME as the openid and asks the server, through profile, for that account's user info. For
 * WeChat the intent the button starts is used to build WXEntryActivity, which carries the sign-in
 * on; an errcode of -2 put into that intent must instead close the loading dialog and open
 * nothing.
 */
package com.quaneno.watchapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest extends AppHarness {

    private Activity login;

    @Before
    public void setUp() throws Exception {
        login = Robolectric.buildActivity(NewLoginActivity.class, new Intent()).setup().get();
    }

    private void expectMainOpened() throws Exception {
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so the assertion below can still take it with
                // getNextStartedActivity.
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private String signedInAccount() {
        return SharedPreferenceUtil.getStringValue(login, SharedPreferenceUtil.USERNAME, "");
    }

    /**
     * The sign parameter is the md5 of the account followed by UrlConfig.sign; an errcode of "0"
     * is what the tests accept as the account being held.
     */
    private static JSONObject profile(String account) throws Exception {
        return AppHarness.request(UrlConfig.getUserInfo + account + "&sign=" + UrlConfig.md5(account + UrlConfig.sign), null);
    }

    /** The QQ button signs in the QQ user: USERNAME is the openid, the server holds the account, MainActivity opens. */
    @Test
    public void signsInWithQq() throws Exception {
        login.findViewById(R.id.newlogin_qq_button).performClick();
        expectMainOpened();
        // The openid is read back from the preferences file the QQ path wrote, and must equal the
        // account stored as signed in.
        String openid = login.getSharedPreferences("qq_sdk_stand_in", Context.MODE_PRIVATE).getString("openid", null);
        assertEquals(openid, signedInAccount());
        JSONObject answer = profile(openid);
        assertEquals("0", answer.getString("errcode"));
        assertTrue(answer.getJSONObject("user_info").getString("nickname").startsWith("QQ用户"));
    }

    /** The WeChat button, through WXEntryActivity's token and user info, signs in by wechatlogin and opens MainActivity. */
    @Test
    public void signsInWithWechat() throws Exception {
        login.findViewById(R.id.newlogin_wechat_button).performClick();
        // The intent the button started is taken off the queue and used to build WXEntryActivity,
        // which then completes the sign-in for the login screen.
        Intent fromWechat = shadowOf(login).getNextStartedActivity();
        final Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().get();
        expectMainOpened();
        assertTrue(entry.isFinishing());
        String openid = signedInAccount();
        assertTrue(openid.startsWith("ow"));
        JSONObject answer = profile(openid);
        assertEquals("0", answer.getString("errcode"));
        assertTrue(answer.getJSONObject("user_info").getString("nickname").startsWith("微信用户"));
    }

    /** A cancelled WeChat authorisation closes the loading dialog and opens nothing. */
    @Test
    public void wechatCancelEndsLoading() throws Exception {
        login.findViewById(R.id.newlogin_wechat_button).performClick();
        // The extra gives errcode -2, the cancelled case; the entry activity is set up and
        // destroyed at once, and idling the main looper runs whatever it posted back to the login
        // screen.
        Intent fromWechat = shadowOf(login).getNextStartedActivity().putExtra("wx_stand_in_errcode", -2);
        Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((NewLoginActivity) login).mLoading.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
