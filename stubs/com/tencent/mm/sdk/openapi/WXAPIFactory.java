// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory, and in it for the WeChat
// app itself: sendReq(SendAuth.Req) answers the way WeChat does after the user agrees, by starting
// <package>.wxapi.WXEntryActivity with an Intent carrying the response (errCode 0, a fresh
// authorisation code, the request's state); handleIntent() decodes it and calls onResp. A code is
// "<install id>.<random>": the WeChat OAuth stand-in (ApiServer, /wechat/) derives the openid from
// the install id, so one install is always the same WeChat user.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.security.SecureRandom;

public class WXAPIFactory {

    static final String EXTRA_ERRCODE = "wx_stand_in_errcode";
    static final String EXTRA_CODE = "wx_stand_in_code";
    static final String EXTRA_STATE = "wx_stand_in_state";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                SharedPreferences prefs = context.getSharedPreferences("wechat_sdk_stand_in", Context.MODE_PRIVATE);
                String user = prefs.getString("user", null);
                if (user == null) {
                    user = hex(8);
                    prefs.edit().putString("user", user).apply();
                }
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_ERRCODE, 0);
                intent.putExtra(EXTRA_CODE, user + "." + hex(8));
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
