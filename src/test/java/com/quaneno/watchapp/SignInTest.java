/*
 * Robolectric tests of the password sign-in on NewLoginActivity. Each test gets a freshly set-up
 * screen, fills both fields and clicks through signIn, then waits for a toast or for the screen to
 * finish. Success is judged by the started MainActivity intent and the stored USERNAME and
 * PASSWORD; refusals by the toast text with no activity started. signInVia swaps the static client
 * field of XHttpClient for one proxied through a local server with a fixed answer, then puts the
 * saved client back.
 */
package com.quaneno.watchapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppHarness {

    private Activity login;

    @Before
    public void setUp() throws Exception {
        // setup() runs create, start, resume and makes the activity visible, so its views can be
        // found and clicked.
        login = Robolectric.buildActivity(NewLoginActivity.class, new Intent()).setup().get();
    }

    private void signIn(String name, String password) {
        ((EditText) login.findViewById(R.id.newlogin_user_edittext)).setText(name);
        ((EditText) login.findViewById(R.id.newlogin_psw_edittext)).setText(password);
        // The reset matters when one text is expected more than once: failureEndsLoading waits for
        // 登录失败！ three times, and without it the second wait would be met at once by the first
        // call's toast.
        ShadowToast.reset();
        login.findViewById(R.id.newlogin_login_button).performClick();
    }

    private void expectToast(final String text) throws Exception {
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // getNextStartedActivity also takes the intent off the queue; null means the refused or
        // failed sign-in opened no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A registered account signs in, is stored with its password, and MainActivity opens. */
    @Test
    public void signsInAndOpensMain() throws Exception {
        final String account = AppHarness.signedIn();
        // Blanks the stored name first, so the check below proves this sign-in wrote it.
        SharedPreferenceUtil.setStringValue(login, SharedPreferenceUtil.USERNAME, "");
        signIn(account, "secret1");
        // Success is seen as the login screen finishing; only then is the started intent read.
        AppHarness.until(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(account, SharedPreferenceUtil.getStringValue(login, SharedPreferenceUtil.USERNAME, ""));
        assertEquals("secret1", SharedPreferenceUtil.getStringValue(login, SharedPreferenceUtil.PASSWORD, ""));
    }

    /** Sign-in refuses an empty name or password, an unknown account (4002) and a wrong password (4003). */
    @Test
    public void refusals() throws Exception {
        String account = AppHarness.signedIn();
        signIn("", "secret1");
        expectToast("用户名不能为空！");
        signIn(account, "");
        expectToast("密码不能为空！");
        // A leading 0 turns the registered name into a different one.
        signIn("0" + account, "secret1");
        expectToast("用户名或密码错误！");
        signIn(account, "wrong1");
        expectToast("密码错误！");
    }

    /** A server answering errcode -1 shows 系统繁忙 and opens nothing. */
    @Test
    public void serverErrorShowsBusy() throws Exception {
        signInVia(200, "{\"errcode\":\"-1\"}", "系统繁忙！请稍后再试！");
    }

    /** A failed request, an errcode the screen has no text for, or a page that is not JSON closes the loading dialog and shows 登录失败. */
    @Test
    public void failureEndsLoading() throws Exception {
        signInVia(500, "{}", "登录失败！");
        // mLoading is read directly because the test shares the activity's package; it must be
        // hidden once the failure toast has shown.
        assertFalse(((NewLoginActivity) login).mLoading.isShowing());
        signInVia(200, "{\"errcode\":\"4007\"}", "登录失败！");
        assertFalse(((NewLoginActivity) login).mLoading.isShowing());
        signInVia(200, "<html>busy</html>", "登录失败！");
        assertFalse(((NewLoginActivity) login).mLoading.isShowing());
    }

    /** A network change on a device without a mobile radio (no mobile NetworkInfo) is taken without a crash. */
    @Test
    public void networkChangeWithoutMobileRadio() {
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts reach receivers through the main looper; idling runs the receiver now, so an
        // exception in it fails this test.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
    }

    /** Signs in through a server that gives every request this status and body, and expects the toast. */
    private void signInVia(final int status, final String body, String toast) throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The length sent is the UTF-8 byte count, not the character count.
                byte[] out = body.getBytes("UTF-8");
                ex.sendResponseHeaders(status, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        busy.start();
        // client is static (get and set take null), so the swap affects every request the app
        // makes while it is in place.
        Field field = XHttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        Object real = field.get(null);
        AsyncHttpClient viaBusy = new AsyncHttpClient();
        // As a proxy, the local server receives each request whatever host the app names and
        // answers with the fixed status and body.
        viaBusy.setProxy("127.0.0.1", busy.getAddress().getPort());
        field.set(null, viaBusy);
        try {
            signIn(AppHarness.signedIn(), "secret1");
            expectToast(toast);
        } finally {
            // Restored in finally, so a failed assertion above still leaves the usual client in
            // place and stops the server.
            field.set(null, real);
            busy.stop(0);
        }
    }
}
