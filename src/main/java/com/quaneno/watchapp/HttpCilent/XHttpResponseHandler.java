package com.quaneno.watchapp.HttpCilent;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.nio.charset.Charset;

/**
 * Hands the answer over as text. Callers override the String callbacks; the byte[] failure
 * callback stays overridable and passes the text on.
 */
public class XHttpResponseHandler extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, text(responseBody));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, text(responseBody), error);
    }

    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
    }

    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        Log.e("XHttpResponseHandler", "request failed: " + statusCode, error);
    }

    private String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, Charset.forName(getCharset()));
    }
}
