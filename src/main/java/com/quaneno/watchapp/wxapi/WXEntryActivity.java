/*
 * Handles the result of a WeChat authorization request. The SDK hands the launching intent to
 * onResp, which on success starts a chain of three asynchronous HTTP calls: the authorization code
 * is exchanged for an access token and openid, those fetch the user's profile, and the profile is
 * posted to the app's login endpoint. Each call is started from the previous one's success
 * callback, so the order is fixed. On a successful login the openid is saved as the username and
 * "wx_login_success" is broadcast before the activity finishes.
 */
package com.quaneno.watchapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录回调Activity，监听微信返回事件
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Both endpoint URLs are built from the UrlConfig.wechatApi base when the instance is created.
     */
    private String access_token_url = UrlConfig.wechatApi + "sns/oauth2/access_token";
    private String userInfoUrl = UrlConfig.wechatApi + "sns/userinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //api注册
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Parses the intent WeChat started this activity with and calls back onReq or onResp on
        // this handler; without it no callback arrives and the activity stays open.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        // Runs after every finish() in this class, whether the login succeeded, failed or was
        // cancelled, so listeners learn that the flow has ended regardless of outcome.
        super.onDestroy();
        sendBroadcast(new Intent("wx_login_end")); // 登录页据此关闭加载框
    }

    /**
     * Requests initiated by WeChat are ignored; only responses drive this activity.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) { //resp monitor the resp of user operation
        int result = resp.errCode;
        Log.e("errcode", result + "");
        // An errCode of 0 means the user authorized; any other value closes the activity without
        // making network calls.
        if (result == 0) {
            getAccessToken(resp);
        } else {
            finish();
        }
    }

    /**
     * 用授权code换取access_token和openid
     */
    private void getAccessToken(BaseResp resp) {
        // The cast assumes the response comes from a SendAuth request; any other response type
        // would throw ClassCastException here.
        SendAuth.Resp sendResp = (SendAuth.Resp) resp;
        String code = sendResp.code;
        RequestParams params = new RequestParams();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret", "YOUR_WECHAT_APP_SECRET");
        params.put("code", code);
        // These four parameters form the standard OAuth2 authorization-code exchange.
        params.put("grant_type", "authorization_code");

        XHttpClient.get(access_token_url, params, new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    JSONObject OBJ = new JSONObject(responseBody);
                    // optString returns "" for a missing key, so an error body without these
                    // fields still leads to getUserInfo being called with empty values.
                    String access_token = OBJ.optString("access_token");   //获取access_token
                    String openid = OBJ.optString("openid");
                    getUserInfo(access_token, openid); //取微信用户信息
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void getUserInfo(String access_token, String openid) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", access_token);
        requestParams.put("openid", openid);
        XHttpClient.get(userInfoUrl, requestParams, new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    JSONObject obj = new JSONObject(responseBody);
                    // This openid, read from the profile response, shadows the method parameter
                    // and is the one passed on to loginRequest.
                    String openid = obj.optString("openid");
                    String nickname = obj.optString("nickname");
                    String headimgurl = obj.optString("headimgurl");
                    loginRequest(openid, nickname, headimgurl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用户名回传到服务端并保存，app端只保存这个username
     */
    private void loginRequest(final String openid, String nickname, String headimgurl) {
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("user_account", openid);
            paramsJson.put("auth_type", "wechat");
            paramsJson.put("openid", openid);
            paramsJson.put("nickname", nickname);
            paramsJson.put("headimgurl", headimgurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The login URL is UrlConfig.wechatlogin followed by UrlConfig.md5 applied to the openid
        // joined with UrlConfig.sign, so the request path differs for each user.
        XHttpClient.apiPost(UrlConfig.wechatlogin + UrlConfig.md5(openid + UrlConfig.sign),
                paramsJson.toString(), new XHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        try {
                            JSONObject object = new JSONObject(responseBody);
                            String errorcode = object.optString("errcode");
                            // The code is compared as a string: optString turns a numeric 0 into
                            // "0", while a missing errcode gives "" and falls into the failure
                            // branch.
                            if (errorcode.equals("0")) {
                                // The username is saved before the broadcast, so receivers that
                                // read the preference see the new value.
                                SharedPreferenceUtil.setStringValue(WXEntryActivity.this, SharedPreferenceUtil.USERNAME, openid);
                                Intent intent = new Intent();
                                intent.setAction("wx_login_success");
                                sendBroadcast(intent);
                                XToast.show("登录成功！");
                            } else {
                                XToast.show("登录失败！");
                            }
                            // Finishing in both branches, and also in the catch below, ensures
                            // that onDestroy sends its end broadcast.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            XToast.show("登录失败！");
                            finish();
                        }
                    }
                });
    }
}
