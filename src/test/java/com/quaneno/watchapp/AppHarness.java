package com.quaneno.watchapp;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the API stand-in on this machine, the device's BLE feature, a signed-in user.
 * A test class that extends it gets the stand-in and the feature before each test, and waits after
 * each test until its answers have arrived, so that none reaches the next test.
 */
public abstract class AppHarness {

    @Before
    public void startHost() throws Exception {
        server();
        device();
    }

    @After
    public void tearDown() throws Exception {
        settle();
    }

    /** Starts the API stand-in once per JVM on a free port and points UrlConfig at it. */
    public static synchronized void server() throws Exception {
        if (System.getProperty("watchapp.api") == null) {
            ApiServer server = ApiServer.start(0);
            System.setProperty("watchapp.api", "http://127.0.0.1:" + server.port());
        }
    }

    /** The device's part: the BLE feature, as on a phone with Bluetooth 4.0. */
    public static void device() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** A new account, registered on the server and stored as signed in; returns the account. */
    public static String signedIn() throws Exception {
        String account = "139" + (10000000 + new Random().nextInt(89999999));
        call("register", account, new JSONObject().put("user_account", account)
                .put("nickname", "tester").put("user_password", "secret1"));
        SharedPreferenceUtil.setStringValue(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.USERNAME, account);
        return account;
    }

    /** Posts JSON to a signed endpoint of the stand-in, as the app does. */
    public static JSONObject call(String endpoint, String account, JSONObject body) throws Exception {
        return request(UrlConfig.base + endpoint + "?sign=" + UrlConfig.md5(account + UrlConfig.sign), body.toString());
    }

    /** GET (body null) or JSON POST against the stand-in. */
    public static JSONObject request(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 30 s");
    }

    /** Runs the main looper until no request is in flight and every answer has been handled. */
    public static void settle() throws Exception {
        Field field = XHttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) field.get(null)).getThreadPool();
        Callable<Boolean> quiet = new Callable<Boolean>() {
            public Boolean call() {
                return pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle();
            }
        };
        // A request handed to a thread that has not started yet is not counted: look again later.
        until(quiet);
        Thread.sleep(20);
        until(quiet);
    }
}
