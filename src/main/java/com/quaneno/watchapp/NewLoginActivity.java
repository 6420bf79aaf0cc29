/*
 * Login screen offering account and password, WeChat and QQ sign-in. Each path ends in a POST to
 * the backend whose URL is suffixed with md5(account + UrlConfig.sign), and on success opens
 * MainActivity. A shared loading dialog, mLoading, is shown by juhua() before a request and is
 * later dismissed, either directly or by sending message 0 to loadingHandler. One
 * BroadcastReceiver is registered in onCreate for connectivity changes and again in initReceiver
 * for the "wx_login_success" and "wx_login_end" actions, which this screen expects once WeChat
 * authorization finishes. The back key uses a double-press exit, guarded by the static isExit flag
 * that mHandler clears two seconds later.
 */
package com.quaneno.watchapp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.Utils.widget.ProgressDialogBar;
import com.quaneno.watchapp.UtilsManager.DialogUtils;
import com.quaneno.watchapp.UtilsManager.NetManagerUtil;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends AppCompatActivity {

    //QQ APP ID
    private static final String APP_ID_QQ = "YOUR_QQ_APP_ID"; // 腾讯QQ登陆appid
    //微信appid
    public static final String APP_ID_WECHAT = "YOUR_WECHAT_APP_ID";

    /**
     * 控制退出
     */
    private static boolean isExit = false;
    TextView forgetpsw;
    Button registerBtn;
    EditText useredittext;
    EditText passedittext;
    Button loginBtn;
    Button topbarleft;
    /**
     * Created once in onCreate before setUI wires the buttons; juhua() and the login callbacks all
     * show or dismiss this same instance.
     */
    Dialog mLoading;
    IWXAPI mWxapi;
    private Button mBtnWechat;
    public QQAuth mQQAuth;
    /**
     * Assigned in loginByQq and read by onActivityResult, so it stays null until the first QQ
     * attempt reaches the login branch.
     */
    IUiListener tencentLoginListener;
    private Tencent tencent;
    private ProgressDialogBar mProgressDialog;
    private Button mBtnQQ;
    public static IWXAPI iwxapi;

    // 接收网络状态变化和微信登录成功、结束的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same receiver serves both registrations. WeChat success closes the dialog, opens
            // MainActivity and finishes this screen; "wx_login_end" only closes the dialog.
            String action;
            action = intent.getAction();
            if ("wx_login_success".equals(action)) {
                loadingHandler.sendEmptyMessage(0);
                Intent intents = new Intent(NewLoginActivity.this,
                        MainActivity.class);
                startActivity(intents);
                finish();
            }
            if ("wx_login_end".equals(action)) {
                loadingHandler.sendEmptyMessage(0);
            }
            boolean isConnected = false;// 判断是否连接上网络
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // 判断wifi是否连接上
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo can return null for a network type the device lacks, so the state
            // falls back to null instead of dereferencing info.
            NetworkInfo.State state = info == null ? null : info.getState();
            if (NetworkInfo.State.CONNECTED == state) {
                isConnected = true;
            }
            // 判断移动网络状态
            info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 无移动网络的设备为null
            state = info == null ? null : info.getState();
            if (NetworkInfo.State.CONNECTED != state) {
                isConnected = true;
            }
        }
    };

    //关闭加载框
    public Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is acted on. The handler is created with this field on the main
            // thread, so callbacks can ask for the dismissal by message rather than touching the
            // dialog themselves.
            switch (msg.what) {
                case 0:
                    mLoading.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 重置退出标记
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs 2000 ms after the first back press (see exit). A press after that counts as a
            // new first press again.
            isExit = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 监听网络状态
        // This registration covers only connectivity changes; initReceiver later registers the
        // same receiver object again for the WeChat actions.
        registerReceiver(receiver, filter);
        // Writes height 180 and weight 50 into shared preferences each time this screen is
        // created.
        SharedPreferenceUtil.setfloatValue(getApplicationContext(), SharedPreferenceUtil.USERHEIGHT, 180);
        SharedPreferenceUtil.setfloatValue(getApplicationContext(), SharedPreferenceUtil.USERWEIGHT, 50);
        // Must run before setUI, since every button path that calls juhua() expects mLoading to
        // exist.
        mLoading = DialogUtils.createLoadingDialog(this, "登录中...");
        initReceiver();
        setUI();
    }

    //判断网络
    public boolean isNet() {
        // Shows a long toast itself when offline, so callers only need to stop on false.
        boolean isNet = NetManagerUtil.isNetworkAvailable(this);
        if (!isNet) {
            XToast.showLongTime("网络未连接!");
            return false;
        }
        return true;
    }

    public void setUI() {

        //忘记密码
        forgetpsw = (TextView) findViewById(R.id.newlogin_forgetpsw_textview);
        forgetpsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewLoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        //注册
        registerBtn = (Button) findViewById(R.id.newlogin_register_button);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(NewLoginActivity.this, RegisterActivity.class);
                startActivity(intent1);
            }
        });


        //用户名、密码
        useredittext= (EditText) findViewById(R.id.newlogin_user_edittext);
        passedittext = (EditText) findViewById(R.id.newlogin_psw_edittext);


        //登录
        loginBtn = (Button) findViewById(R.id.newlogin_login_button);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw field text with auth type "local"; the network and empty-field
                // checks happen inside login, not here.
                login(useredittext.getText().toString(),passedittext.getText().toString(),"local");

            }
        });

        //微信
        mBtnWechat = (Button) findViewById(R.id.newlogin_wechat_button);
        mBtnWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByWechat();
            }

        });
        //QQ
        mBtnQQ = (Button) findViewById(R.id.newlogin_qq_button);
        mBtnQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loginByQq();
            }

        });
    }

    // 显示加载框
    public void juhua() {
        // Sets window alpha to 0.95 and then shows. The dialog instance is reused, so the
        // attribute stays set for later shows.
        Window window = mLoading.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.95f; // 透明度
        window.setAttributes(lp);
        mLoading.show();
    }

    /**
     * QQ登录
     */

    private void loginByQq() {
        boolean isNet = isNet();
        if (isNet) {
            //SDK QQ登录
            // 参数1
            // APP_ID_QQ:                 安装应用的ID
            // 参数2
            // getApplicationContext():   当前应用
            tencent = Tencent.createInstance(APP_ID_QQ, this.getApplicationContext());
            //判断是否授权登录
            if (!tencent.isSessionValid()) {
                // Reached only when no valid session exists. The dialog stays up until one of the
                // listener callbacks below dismisses it.
                juhua();
                tencentLoginListener = new IUiListener() {
                    //请求成功回调
                    @Override
                    public void onComplete(Object o) {
                        // The first callback carries the token payload. access_token, openid and
                        // expires_in are stored on the Tencent instance so that UserInfo can query
                        // the profile with that token.
                        JSONObject obj = (JSONObject) o; //返回值是obj
                        Log.e("qq登录返回值", "" + obj.optString("openid"));
                        final String openid;
                        try {
                            String access_token = obj.getString("access_token");
                            openid = obj.getString("openid");
                            String expires = obj.getString("expires_in");
                            //获取到数据访问数据
                            // 参数1
                            // access_token默认配置参数
                            // 参数2
                            // expires 有效期
                            tencent.setAccessToken(access_token, expires);

                            tencent.setOpenId(openid);
                            UserInfo info = new UserInfo(NewLoginActivity.this, tencent.getQQToken());  //Qtoken 是授权登录的
                            // A second, nested request fetches the profile; its success hands
                            // openid, nickname and avatar to qqLoginRequest.
                            info.getUserInfo(new IUiListener() {
                                @Override
                                public void onComplete(Object o) {
                                    JSONObject json = (JSONObject) o;
                                    Log.e("个人信息", "" + json);
                                    // Both default to empty strings, so a profile lacking these
                                    // keys still produces a request with empty nickname and
                                    // avatar.
                                    String headimgurl = "";
                                    String name = "";

                                    try {
                                        if (json.has("figureurl")) {
                                            headimgurl = json.getString("figureurl_qq_2"); //头像
                                        }
                                        if (json.has("nickname")) {
                                            name = json.getString("nickname");  //用户名
                                        }
                                        qqLoginRequest(openid, name, headimgurl);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                                @Override
                                public void onError(UiError uiError) {
                                    mLoading.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    mLoading.dismiss();
                                }
                            });


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    //请求失败回调
                    @Override
                    public void onError(UiError uiError) {
                        Log.e("qq登录返回值", "" + uiError.errorMessage);
                        mLoading.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        mLoading.dismiss();
                    }
                };

                // The listener is kept in a field because the SDK result arrives through
                // onActivityResult, which must hand the returned data back to it.
                tencent.login(this, "all", tencentLoginListener);
            } else {
                // An existing valid session is logged out and the method calls itself. This relies
                // on logout invalidating the session so that the repeated call takes the login
                // branch.
                tencent.logout(this);
                loginByQq();
            }
        }
    }

    //发请求获取到qq的登录状态
    private void qqLoginRequest(final String openid, String name, String headimgurl) {
        // openid fills both user_account and openid, so the backend account for a QQ user is keyed
        // by the openid, with auth_type "qq".
        JSONObject paramsJson = new JSONObject();  //登录状态的参数   （用户名---》openid）  （状态 ---》qq）    （id--》openid）  （name 名字）  头像
        try {
            paramsJson.put("user_account", openid);
            paramsJson.put("auth_type", "qq");
            paramsJson.put("openid", openid);
            paramsJson.put("nickname", name);
            paramsJson.put("headimgurl", headimgurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("", "" + paramsJson.toString());
        //登录接口  参数（用户名  签名）
        XHttpClient.apiPost(UrlConfig.qqlogin + UrlConfig.md5(openid + UrlConfig.sign), paramsJson.toString(), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.e("登录返回", "" + responseBody);

                try {
                    JSONObject obj = new JSONObject(responseBody);

                    // Success is the literal errcode "0". Only openid is stored as USERNAME; no
                    // password is saved for QQ accounts.
                    if (obj.optString("errcode").equals("0")) {
                        SharedPreferenceUtil.setStringValue(NewLoginActivity.this, SharedPreferenceUtil.USERNAME, openid);
                        XToast.show("登录成功！");
                        loadingHandler.sendEmptyMessage(0);
                        Intent intent = new Intent(NewLoginActivity.this, MainActivity.class);
                        // Unlike the password path, finish() is not called here, so this screen
                        // stays beneath MainActivity.
                        startActivity(intent);
                    } else {

                        loadingHandler.sendEmptyMessage(0);
                        XToast.show("登录失败！");
                        mLoading.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingHandler.sendEmptyMessage(0);
                    XToast.show("登录失败！");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBytes, throwable);
                mLoading.dismiss();
            }
        });
    }


    /*
    *  保存用户身高体重信息到后台
    *  user_account（用户账号）  user_info（用户信息）
    */
    private void updateUserinfo(final String user_account) {
        // Sends fixed values of 180 and 80, independent of the preference values written in
        // onCreate.
        JSONObject JSON1 = new JSONObject();
        try {
            JSON1.put("height", 180);
            JSON1.put("weight", 80);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_account", useredittext);
            obj.put("user_info", JSON1);
            Log.e("obj", ">>>>" + obj);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Signed the same way as the login calls, using user_account; the response is parsed in
        // onSuccess but only logged.
        XHttpClient.apiPost(UrlConfig.saveUserInfo + UrlConfig.md5(user_account + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {

                super.onSuccess(statusCode, headers, responseBody);
                Log.e("responseBody", "responseBody-->>" + responseBody);

                try {
                    JSONObject obj = new JSONObject(responseBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    //返回结果接收消息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Tencent SDK first. Request code 10100 with result code 1
        // additionally goes through handleResultData, and both calls use tencentLoginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, tencentLoginListener);
        if (requestCode == 10100) {
            if (resultCode == 1) {
                Tencent.handleResultData(data, tencentLoginListener);
            }
        }
    }

    /**
     * 微信登陆
     */
    public void loginByWechat() {
        // The API object is created lazily on the first click and reused afterwards.
        if (mWxapi == null) { //微信
            mWxapi = WXAPIFactory.createWXAPI(this, APP_ID_WECHAT, false);  //获取到微信的实例
        }
        boolean isNet = isNet();
        if (isNet) {
            // Checked before juhua(), so a missing WeChat app only produces a toast and no loading
            // dialog.
            if (!mWxapi.isWXAppInstalled()) {
                XToast.show("您没有安装微信！");
            } else {
                juhua();
                mWxapi.registerApp(APP_ID_WECHAT);
                final SendAuth.Req req = new SendAuth.Req();//创建一个授权登录的请求
                req.scope = "snsapi_userinfo";    //snsapi_userinfo    snsapi_base
                req.state = "0x00";

                // This only sends the authorization request. The dialog is closed later by the
                // receiver when the wx_login_success or wx_login_end broadcast arrives.
                mWxapi.sendReq(req);
                Log.e("返回信息", "" + req);
            }
        }
    }

    private void initReceiver() {
        // 注册接收,微信登陆时用到
        IntentFilter filter = new IntentFilter();
        // These action strings must match the ones checked in the receiver's onReceive.
        filter.addAction("wx_login_success");
        filter.addAction("wx_login_end");
        // Registers the same receiver object a second time with a separate filter, so it gets both
        // connectivity and WeChat broadcasts.
        registerReceiver(receiver, filter);
    }


    /**
     * account and password are the edit-text values passed from setUI, while the emptiness checks
     * below read the fields directly.
     */
    private void login(final String account,final String password,final String type) {
        boolean isNet = isNet();
        if (isNet) {
        // Validation runs before juhua(), so an empty user name or password only toasts and never
        // shows the loading dialog.
        if (useredittext.getText().length() == 0) {
            XToast.show("用户名不能为空！");
        } else if (passedittext.getText().length() == 0) {
            XToast.show("密码不能为空！");
        } else {
            //用户名密码的json
            juhua();
            JSONObject OBJ = new JSONObject();
            try {
                OBJ.put("user_account", account);  //转JSON 获取到name和pwd
                OBJ.put("user_password", password);
                OBJ.put("auth_type", type);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //登录接口  有参数
            XHttpClient.apiPost(UrlConfig.login + UrlConfig.md5(account + UrlConfig.sign), OBJ.toString(), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Log.e("responseBody", "responseBody================" + responseBody);
                    try {
                        JSONObject obj = new JSONObject(responseBody);

                        // optString gives a string even when the key is missing, so the
                        // comparisons below never see null.
                        String errcode = obj.optString("errcode");

                        // Codes are handled as follows: 4002 means wrong user name or password,
                        // 4003 means wrong password, and -1 means busy. Any other value that is
                        // not requestSuccessful gets the generic failure toast. Every branch sends
                        // message 0 first, so the dialog always closes.
                        if (errcode.equals(UrlConfig.requestSuccessful)) {
                            XToast.show("登录成功！");
                            loadingHandler.sendEmptyMessage(0);
                            // Account and password are stored before navigation; finish() then
                            // removes the login screen so back from MainActivity does not return
                            // here.
                            SharedPreferenceUtil.setStringValue(NewLoginActivity.this, SharedPreferenceUtil.USERNAME, account);  //用户名
                            SharedPreferenceUtil.setStringValue(NewLoginActivity.this, SharedPreferenceUtil.PASSWORD, password);  //密码

                            Intent intent = new Intent(NewLoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                        } else if (errcode.equals("4002")) {//用户名或密码错误！
                            loadingHandler.sendEmptyMessage(0);
                            XToast.show("用户名或密码错误！");
                        } else if (errcode.equals("4003")) {
                            loadingHandler.sendEmptyMessage(0);
                            XToast.show("密码错误！");
                        } else if (errcode.equals("-1")) {
                            loadingHandler.sendEmptyMessage(0);
                            XToast.show("系统繁忙！请稍后再试！");
                        } else {
                            loadingHandler.sendEmptyMessage(0);
                            XToast.show("登录失败！");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingHandler.sendEmptyMessage(0);
                        XToast.show("登录失败！");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    loadingHandler.sendEmptyMessage(0);
                    XToast.show("登录失败！");
                }
            });
        }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One call removes the receiver for both filters it was registered with in onCreate and
        // initReceiver.
        unregisterReceiver(receiver);
    }

    /**
     * 重写手机的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipping super.onKeyDown means the default back handling never starts, so only exit()
        // decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 退出程序的方法
    private void exit() {
        // The first press sets isExit and schedules its reset in 2000 ms. A second press inside
        // that window finishes and calls System.exit(0), which ends the whole process. isExit is
        // static, so the window is shared by all instances.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            this.finish();
            System.exit(0);
        }
    }

}
