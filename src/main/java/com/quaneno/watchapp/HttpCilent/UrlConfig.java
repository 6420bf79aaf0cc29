/*
 * Builds every server URL once, when the class loads, from a host read from a system property with
 * a local default. It also gives the MD5 helper that callers use to sign POST requests. POST
 * endpoints end in "sign=" and GET endpoints in a query key, so each caller appends the missing
 * value.
 */
package com.quaneno.watchapp.HttpCilent;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Every server address. The host is a setting: System property watchapp.api.
 */
public class UrlConfig {

    /**
     * Read only when the class initialises; setting the property later changes neither this nor
     * any field built from it.
     */
    public static final String host = System.getProperty("watchapp.api", "http://127.0.0.1:18080");
    /**
     * Every API field below is this prefix plus an endpoint name and the start of its query; for
     * example, login is base + "login?sign=".
     */
    public static final String base = host + "/api/";

    public static final String sign = "quaneno_watch";
    public static final String requestSuccessful = "0";

    // POST JSON: the caller appends md5(account + sign)
    public static final String login = base + "login?sign=";
    public static final String register = base + "register?sign=";
    public static final String qqlogin = base + "qqlogin?sign=";
    public static final String wechatlogin = base + "wechatlogin?sign=";
    public static final String saveUserInfo = base + "saveUserInfo?sign=";
    public static final String updatePassword = base + "updatePassword?sign=";
    public static final String resetPassword = base + "resetPassword?sign=";
    public static final String updateSteps = base + "updateSteps?sign=";
    public static final String setGoals = base + "setGoals?sign=";
    public static final String addGoals = base + "addGoals?sign=";
    public static final String updateSelfGoals = base + "updateSelfGoals?sign=";
    public static final String setSelfGoalsState = base + "setSelfGoalsState?sign=";

    // GET: the caller appends the query
    public static final String getSteps = base + "getSteps?";
    public static final String getGoals = base + "getGoals?user_account=";
    public static final String getAllGoals = base + "getAllGoals?user_account=";
    public static final String getUserInfo = base + "getUserInfo?user_account=";
    public static final String getSelfGoals = base + "getSelfGoals?user_account=";
    public static final String getSelfGoalsState = base + "getSelfGoalsState?user_account=";
    public static final String delSelfGoals = base + "delSelfGoals?user_account=";

    /**
     * These three hang off host, not base, so they carry no /api/ segment; wechatApi reads its own
     * property and falls back to the host only when that is unset.
     */
    public static final String getImage = host + "/image/";
    public static final String yanzhengmaCode = host + "/sms/send";
    public static final String wechatApi = System.getProperty("watchapp.wechat", host + "/wechat/");

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // BigInteger(1, ...) reads the digest as unsigned, and %032x pads to 32 digits, so a
            // digest whose first byte is below 0x10 keeps its leading zero.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
