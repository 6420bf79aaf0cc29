/*
 * Sends every request through one static AsyncHttpClient, so all calls share its settings. Each
 * method returns at once, and the result arrives later through the given handler.
 */
package com.quaneno.watchapp.HttpCilent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * One shared loopj client for every request.
 */
public class XHttpClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, XHttpResponseHandler handler) {
        client.get(url, handler);
    }

    public static void get(String url, RequestParams params, XHttpResponseHandler handler) {
        client.get(url, params, handler);
    }

    public static void post(String url, XHttpResponseHandler handler) {
        client.post(url, handler);
    }

    public static void post(String url, RequestParams params, XHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    /** Posts jsonString as the body, Content-Type application/json. */
    public static void apiPost(String url, String jsonString, XHttpResponseHandler handler) {
        try {
            // The body is encoded as UTF-8, a charset every Java platform must support, so the
            // exception below is not expected.
            client.post(null, url, new StringEntity(jsonString, "UTF-8"), "application/json", handler);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
