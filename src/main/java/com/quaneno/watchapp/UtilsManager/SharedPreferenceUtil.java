/*
 * Every getter and setter goes through prefs, so all keys share the private "watchapp" file;
 * setters write with apply, and getters return the given default when the key is absent.
 */
package com.quaneno.watchapp.UtilsManager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class SharedPreferenceUtil {

    /**
     * These are the key names. The tests store USERNAME as a string and USERHEIGHT and USERWEIGHT
     * as floats. Each key must be read back with the getter of the type it was written with, since
     * SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String BLENAME = "blename";
    public static final String BLEADDR = "bleaddr";
    public static final String NOWTIME = "nowtime";
    public static final String USERHEIGHT = "userheight";
    public static final String USERWEIGHT = "userweight";
    public static final String EVERDAYTARGET = "everdaytarget";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("watchapp", Context.MODE_PRIVATE);
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setfloatValue(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static float getfloatValue(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static void setLongValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLongValue(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setIntValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
