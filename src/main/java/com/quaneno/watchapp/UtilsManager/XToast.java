/*
 * Shows short or long toasts. The one-argument methods use the context saved by init, so init must
 * have run first, while show(Context, String) uses the caller's context.
 */
package com.quaneno.watchapp.UtilsManager;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts on the application context, which the Application class hands over with init.
 */
public class XToast {

    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, so the static field holds no activity.
        appContext = context.getApplicationContext();
    }

    public static void show(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongTime(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
    }
}
